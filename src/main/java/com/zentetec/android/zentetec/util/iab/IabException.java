package com.zentetec.android.zentetec.util.iab;

/**
 * Exception thrown when something goes wrong with in-app billing. An IabException has
 * an associated IabResult (an error).  To get the IAB result that caused this exception
 * to be thrown, call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * The result must not be null, because the constructors read r.getMessage() for the exception
     * message and would throw NullPointerException.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result responsible for this exception. */
    public IabResult getResult() { return mResult; }
}
