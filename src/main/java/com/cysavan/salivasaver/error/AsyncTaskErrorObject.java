package com.cysavan.salivasaver.error;

/**
 * Encapsulates the result of AsyncTasks' doInBackgroundMethods
 * The generic parameter is for the result expected especially
 * when the task succeeded.
 * The instance variable {@link error} holds the errors that
 * might have happened during the execution
 * @param <T> class of the result produced on successful execution
 */
public class AsyncTaskErrorObject<T> {

	/**
	 * The object is null in every task shown here; callers act on the error, which is NO_ERROR on
	 * success.
	 */
	private T object;
	private Errors error;
	public AsyncTaskErrorObject(T object, Errors error) {
		super();
		this.object = object;
		this.error = error;
	}
	
	public T getObject(){
		return object;
	}
	
	public Errors getError(){
		return error;
	}
	
}
