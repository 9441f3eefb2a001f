package com.uu.okhttp.exception;

/**
 * A failed request: the HTTP status (-1 when no answer came) and the error or the answer.
 */
public class OkHttpException extends Exception {
    private final Object emsg;

    public OkHttpException(int ecode, Object emsg) {
        super(ecode + " " + emsg);
        this.emsg = emsg;
    }

    public Object getEmsg() {
        return emsg;
    }
}
