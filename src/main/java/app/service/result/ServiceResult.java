package app.service.result;

/**
 * The outcome of a call to a server: data on success, otherwise the server's message (or null).
 */
public class ServiceResult<T> {
    public boolean success;
    public String message;
    public T data;
}
