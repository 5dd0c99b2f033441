package com.urbanairship.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Streams through Base64 one block at a time. Encoding takes 3 input bytes per block and decoding
 * takes 4 characters; a partial block stays buffered until finish().
 */
public class Base64OutputStream extends FilterOutputStream {

    private boolean  encode;              // Encoding or decoding
    private int      flags;               // Flags for special features
    private int      bufferLength;        // Number of bytes in the buffer
    private byte[]   buffer;              // Buffered data
    private byte[]   outBuffer;           // Output buffer to save creating a new one every time
    private boolean  breakLines;          // Break lines after 76 chars.
    private int      charsOnLine;

    /**
     * Size of the input or output blocks.
     */
    private int         blockSize;

    /**
     * Current decode table to use, chosen from the flags.
     */
    private byte[]      decodeTable;

    /**
     * If true, bytes are written straight to the underlying stream
     * without being encoded or decoded.
     */
    private boolean     suspended;

    /** Construct a {@link java.io.FilterOutputStream} that encodes or decodes
    * Base64 before writing. 
    * 
    * @param out the {@link java.io.OutputStream} to which data will be 
    *    written.
    * @param flags Bit flags for current operations. 
    */
    public Base64OutputStream( OutputStream out, int flags ) { 
       super( out );
       // Flag bit 8 turns on line breaks and bit 1 selects encoding. Without bit 1 the stream
       // decodes.
       this.breakLines      = (flags & 8) != 0;
       this.encode          = (flags & 1) != 0;
       this.blockSize       = (encode ? 3 : 4);
       // The buffer holds exactly one block, so write() flushes it the moment it fills.
       this.buffer          = new byte[ this.blockSize ];
       this.bufferLength    = 0;
       this.charsOnLine     = 0;
       this.suspended       = false;
       // Four bytes fits either direction: one encoded group, or the up to 3 decoded bytes.
       this.outBuffer       = new byte[4];
       this.flags           = flags;
       this.decodeTable     = Base64.decodingTable(flags);
    }
    
    /** Writes out any bytes still buffered when encoding.
    * 
    * @exception IOException if buffered input remains while decoding, or
    *    from the underlying stream. 
    */ 
    public void finish() throws IOException {
       // When encoding, a trailing 1 or 2 bytes go out as one last group. When decoding, any
       // leftover characters mean the input was not a whole number of 4-character groups.
       if (bufferLength > 0) {
          if (encode) {
             out.write( Base64.encode3to4( outBuffer, buffer, bufferLength, flags ) );
             bufferLength = 0;
          }
          else {
             throw new IOException( "Base64 input not properly padded." );
          }
       }
    }

    /** 
    * Calls {@link OutputStream#close()} after calling {@link 
    * Base64OutputStream#finish()}. 
    */ 
    @Override
    public void close() throws IOException { 
       finish(); 
       super.close(); 
       // The buffer and the underlying stream are cleared here, so this stream cannot write after
       // close().
       buffer = null; 
       out = null; 
    }

    
    /**
     * Calls {@link java.io.FilterOutputStream#write(int)}.
     *
     * @param theByte theByte to write
     * @throws java.io.IOException         on io trouble
     */
    @Override
    public void write (int theByte) throws IOException
    {
        // Encoding suspended?
        if (this.suspended)
        {   this.out.write (theByte);
            return;
        }   // end if: suspended

        if (this.encode)
        {   this.buffer[this.bufferLength++] = (byte) theByte;
            if (this.bufferLength >= this.blockSize) // Enough to encode.
            {
                out.write( Base64.encode3to4( outBuffer, buffer, this.blockSize, flags ) );

                // A newline goes out after every 19 groups (76 characters), which is 57 input
                // bytes. No newline is written after the partial group in finish().
                this.charsOnLine+=4;
                if( this.breakLines && this.charsOnLine >= 76 )
                {   this.out.write( (byte) '\n' );
                    this.charsOnLine = 0;
                }   // end if

                this.bufferLength = 0; // Ready for more
            }   // end if: enough to output
        }
        // table values above -5 are buffered, -5 is skipped, anything else is invalid
        else if( this.decodeTable[ theByte & 0x7f ] > -5 )
        {   this.buffer[this.bufferLength++] = (byte) theByte;
            if (this.bufferLength >= this.blockSize) // Enough to output.
            {   int len = Base64.decode4to3( this.buffer, 0, this.outBuffer, 0, flags );
                // decode4to3 reports how many bytes the group produced, so only that many are
                // written.
                out.write( outBuffer, 0, len );

                this.bufferLength = 0;
            }   // end if
        }
        else if( this.decodeTable[ theByte & 0x7f ] != -5 )
        {   throw new IOException( "Invalid character in Base64 data." );
        }   // end else
    }     // end write
    
    
    /**
     * Writes each byte through {@link #write(int)}, or straight to the
     * underlying stream when suspended.
     *
     * @param theBytes  theBytes to write
     * @param theOffset offset of first byte
     * @param theLen    number of bytes to write
     * @throws java.io.IOException     on io trouble
     */
    @Override
    public void write (byte [] theBytes, int theOffset, int theLen)
    throws java.io.IOException
    {
        // Encoding suspended?
        if (this.suspended)
        {   this.out.write (theBytes, theOffset, theLen);
            return;
        }   // end if: suspended

        // Each byte goes through write(int) so that block buffering and line counting stay in
        // step.
        for (int i = 0; i < theLen; i++)
        {   this.write (theBytes[theOffset + i]);
        }   // end for: each byte written
    }   // end write
    
    
}
