/*
 * Volley HTTP stack that can apply a custom SSLSocketFactory to HTTPS connections and sends
 * multipart uploads itself. performRequest hands each request to HurlStack unless it is an app
 * Request flagged as multipart. For those it merges headers, opens a connection through
 * openConnection and streams text params and files with writeMultipartBody. It then builds an
 * Apache HttpResponse from the status, body stream and headers, and the returned entity still
 * reads from the connection's stream.
 */
package com.briritia.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.briritia.api.request.Request.FileParam;
import com.briritia.api.request.Request.MultiPartParam;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class SslHurlStack extends HurlStack {

	/**
	 * Null, as passed by the no-argument constructor, leaves HTTPS connections on their default
	 * socket factory.
	 */
	private final SSLSocketFactory sslSocketFactory;
	
	public SslHurlStack() {
		this(null);
	}
	
	public SslHurlStack(SSLSocketFactory sslSocketFactory) {
		this.sslSocketFactory = sslSocketFactory;
	}
	
	// internal
    private HttpURLConnection openConnection(URL url, Request<?> request) throws IOException {
        // createConnection comes from HurlStack; the request's single timeout bounds both
        // connecting and each read, and no response cache is consulted.
        HttpURLConnection connection = createConnection(url);

        int timeoutMs = request.getTimeoutMs();
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        
        // Only configure ssl for https requests
        if ("https".equals(url.getProtocol()) && this.sslSocketFactory != null) {
        	((HttpsURLConnection)connection).setSSLSocketFactory(this.sslSocketFactory);
        }
        
        return connection;
    }

    // internal
    @SuppressWarnings("deprecation")
	private static HttpEntity toHttpEntity(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            // getInputStream throws for error statuses such as 404, so the error stream is used
            // instead and the error body still reaches the caller.
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());

        return entity;
    }
    
    /**
     * Sends the body as a chunked multipart POST, whatever method the request declares; any
     * failure disconnects the connection and is rethrown as IOException.
     */
    private static void writeMultipartBody(HttpURLConnection connection, com.briritia.api.request.Request<?> request) throws IOException {
        PrintWriter writer = null;

        String charset = request.getProtocolCharset();
        
        // The boundary comes from the current epoch seconds: for 12345 the header says
        // boundary=12345, each part opens with --12345, and the body ends with --12345--.
        int timestamp = (int)(System.currentTimeMillis() / 1000);
        String boundary = "--" + timestamp;
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // setRequestProperty replaces any Content-Type that performRequest added from the request
        // headers, since those are set before this call.
        connection.setRequestProperty("Content-Type", 
        		String.format("multipart/form-data; charset=%s; boundary=%s", charset, timestamp));
        // Chunk length 0 picks the default chunk size, so the body streams out without a
        // Content-Length and file sizes need not be known in advance.
        connection.setChunkedStreamingMode(0);
        Map<String, MultiPartParam> multipartParams = request.getMultipartParams();
        Map<String, FileParam> filesToUpload = request.getFilesToUpload();
        
        try {
	        OutputStream output = connection.getOutputStream();
	        // Autoflush acts only on println and format, so each append chain below ends with
	        // flush; this also keeps text ahead of the file bytes written straight to output.
	        writer = new PrintWriter(
	        		new OutputStreamWriter(output, charset),
	        		true);
        	
            // Each text part is the delimiter, a disposition naming the key as field, its content
            // type, a blank line, then the value.
            for(String key : multipartParams.keySet()) {
            	MultiPartParam param = multipartParams.get(key);
            	
                // Send normal param
            	String name = key;
            	writer.append(boundary).append("\r\n")
            		.append(String.format("Content-Disposition: form-data; name=\"%s\"", name))
            		.append("\r\n")
            		.append("Content-Type: " + param.contentType)
                    .append("\r\n").append("\r\n")
                    .append(param.value).append("\r\n").flush();
            }
            
            for(String key : filesToUpload.keySet()) {
            	FileParam fileParam = filesToUpload.get(key);
            	String name = key;
            	String fileName = fileParam.fileName;
            	File uploadFile = new File(fileParam.filePath);
                
            	// Checked before this part's header is written; params sent earlier are already on
            	// the wire, and the catch below ends the request.
            	if(!uploadFile.exists()) {
        			throw new IOException(String.format("File not found: %s", uploadFile.getAbsolutePath()));
        		}
        		if(uploadFile.isDirectory()) {
        			throw new IOException(String.format("File is a directory: %s", uploadFile.getAbsolutePath()));
        		}            		

                // Send a binary file
                writer.append(boundary).append("\r\n")
                    .append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=%s", name, fileName))
                    .append("\r\n")
                    .append("Content-Type: " + fileParam.contentType)
                    .append("\r\n")
                    .append("Content-Transfer-Encoding: binary")
                    .append("\r\n")
                    .append("\r\n").flush();
                    
                // Write bytes in chunks to avoid allocating a huge request buffer in memory
        		BufferedInputStream input = null;
                try {
	        		input = new BufferedInputStream(new FileInputStream(uploadFile));
	
	        		int bytesRead = -1;
	        		byte[] data = new byte[1024];
	        		// Loops until read returns -1 at end of file, copying up to 1024 bytes at a
	        		// time into the raw stream.
	        		while ((bytesRead = input.read(data)) > 0) {
	        			output.write(data, 0, bytesRead);
	        		}
	        		output.flush();
                } finally {
	        		if (input != null) {
	        			try {
	        				input.close();
	        			} catch (IOException e) {
	        				e.printStackTrace();
	        			}
	        		}
                }

        		// The CRLF after the file bytes ends the part before the next delimiter.
        		writer.append("\r\n").flush();
            }
            
            // End of multipart/form-data.
            writer.append(boundary + "--").append("\r\n").flush();
        } catch (Exception e) {
        	// A failure while writing drops the connection before the body ends, so the server
        	// never takes the partial request, and performRequest fails with it.
        	e.printStackTrace();
        	connection.disconnect();
        	// Wrapping turns runtime exceptions too into IOException, the type performRequest
        	// declares.
        	throw new IOException(e);
        } finally {
        	if(writer != null) {
        		// Closing the writer also closes the connection's output stream, which finishes
        		// the chunked body.
        		writer.close();
        	}
        }
    }
    
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
    		throws IOException, AuthFailureError {
    	// Except for multipart post requests, let the super class handle the request as normal
    	if (!(request instanceof com.briritia.api.request.Request) ||
    			!((com.briritia.api.request.Request)request).isMultiPartRequest()) {
    		// Any other request, including an app Request without the multipart flag, takes the
    		// plain HurlStack path.
    		return super.performRequest(request, additionalHeaders);
    	}
    	
    	// Otherwise we populate the headers get the protocol version
    	com.briritia.api.request.Request<?> multipartRequest = (com.briritia.api.request.Request<?>)request;
    	
        String url = request.getUrl();
        HashMap<String, String> map = new HashMap<String, String>();
        map.putAll(request.getHeaders());
        // additionalHeaders go in last, so they win over request headers with the same name.
        map.putAll(additionalHeaders);
        URL parsedUrl = new URL(url);
        
        HttpURLConnection connection = openConnection(parsedUrl, request);
        for (String headerName : map.keySet()) {
            connection.addRequestProperty(headerName, map.get(headerName));
        }
        
        writeMultipartBody(connection, multipartRequest);
        // The status line always reports HTTP/1.1, whatever version the server used.
        ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
        
        // Initialize HttpResponse with data from the HttpUrlConnection.
        int responseCode = connection.getResponseCode();
        if (responseCode == -1) {
            // -1 is returned by getResponseCode() if the response code could not be retrieved.
            // Signal to the caller that something was wrong with the connection.
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        StatusLine responseStatus = new BasicStatusLine(protocolVersion,
                connection.getResponseCode(), connection.getResponseMessage());
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        response.setEntity(toHttpEntity(connection));
        // HttpURLConnection lists the status line under a null key, which is skipped; for a
        // repeated header only its first value is kept.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null) {
                Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
                response.addHeader(h);
            }
        }
    
        return response;
    }
}
