/*
 * Runs the username and email availability checks on a background thread, then passes the result
 * code to a ValidationListener on the main thread. Each check blocks on a Volley RequestFuture
 * until the API answers. The raw AsyncTask signature means doInBackground and onPostExecute cast
 * their parameter and result.
 */
package com.briritia.profile;

import android.os.AsyncTask;

import com.android.volley.toolbox.RequestFuture;
import com.briritia.BririTiaApplication;

import java.util.concurrent.ExecutionException;

class UsernameEmailCheckTask extends AsyncTask {
    final SignupProfileFragment fragment;
    private ValidationListener callback;

    public UsernameEmailCheckTask(final SignupProfileFragment fragment, final ValidationListener callback) {
        super();
        this.fragment = fragment;
        this.callback = callback;
    }
    // Returns 0 when both are free, 1 when the username is taken, 2 when the email is taken.
    protected Integer checkAvailability(String... strings) {
        // Outside edit mode the name is always checked; in edit mode only when it differs from the
        // loaded one.
        if (! fragment.editMode || ! fragment.originalUser.name.equals(fragment.user.name)) {
            RequestFuture<Boolean> future = RequestFuture.newFuture();
            // The future serves as both success and error listener, and get() blocks this worker
            // thread until one of them fires.
            BririTiaApplication.getApiClient().checkNameExists(fragment.user.name, future, future, fragment);
            try {
                // An interrupted or failed request is only printed, and the code moves on as if
                // the name were free.
                if (future.get()) return 1;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        // The email follows the same rule as the name and is checked only after the name came back
        // free.
        if (! fragment.editMode || ! fragment.originalUser.email.equals(fragment.user.email)) {
            RequestFuture<Boolean> future = RequestFuture.newFuture();
            BririTiaApplication.getApiClient().checkEmailExists(fragment.user.email, future, future, fragment);
            try {
                if (future.get()) return 2;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    protected void deliverResult(Integer result) {
        callback.onCheckResult(result);
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] strings) {
        // The raw Object array is cast back to the strings given to execute.
        return checkAvailability((String[]) strings);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((Integer) o);
    }
}
