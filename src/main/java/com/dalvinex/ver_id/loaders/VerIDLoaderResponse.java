package com.dalvinex.ver_id.loaders;

/**
 * What a Ver-ID loader delivers: its result or the exception that stopped it
 */
public class VerIDLoaderResponse<T> {
    private final T result;
    private final Exception exception;

    public VerIDLoaderResponse(T result) {
        this.result = result;
        this.exception = null;
    }

    public VerIDLoaderResponse(Exception exception) {
        this.result = null;
        this.exception = exception;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
