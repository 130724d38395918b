package com.cysavan.salivasaver.error;

/**
 * Implemented by objects running AsyncTasks and 
 * showing dialogs to the user asking him to
 * retry the task.
 * 
 * 
 */
public interface ITaskErrorRetry {
	/**
	 * The parameter is untyped, so each implementer must cast it to what its task expects.
	 */
	void retry(Object param);
}
