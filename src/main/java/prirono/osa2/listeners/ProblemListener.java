/*
 * Callback through which each reported Problem is handed on.
 */
package prirono.osa2.listeners;

import prirono.osa2.Problem;

public interface ProblemListener {
	void gotProblem(Problem problem);
}
