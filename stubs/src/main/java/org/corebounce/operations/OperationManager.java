// Working replacement for the outside operations.OperationManager: records a done change as an undoable workbench operation.
package org.corebounce.operations;

import java.lang.StackWalker.StackFrame;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

public final class OperationManager {
	public enum OP {
		COMMIT, UNDO, REDO
	}

	/**
	 * Adds to the workbench history, for the context, an operation whose undo and redo call the
	 * static method that called this one with OP.UNDO / OP.REDO, the context and the data. The
	 * change itself has already been made, so nothing is executed now.
	 */
	public static void execute(String label, IUndoContext undoContext, Object data) {
		Method callback = caller();
		AbstractOperation operation = new AbstractOperation(label == null ? "Modify facade" : label) {
			@Override
			public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
				return Status.OK_STATUS;
			}

			@Override
			public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				return call(callback, OP.UNDO, undoContext, data);
			}

			@Override
			public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				return call(callback, OP.REDO, undoContext, data);
			}
		};
		operation.addContext(undoContext);
		PlatformUI.getWorkbench().getOperationSupport().getOperationHistory().add(operation);
	}

	/** The method of the first stack frame outside this class. */
	private static Method caller() {
		StackFrame frame = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.filter(f -> f.getDeclaringClass() != OperationManager.class).findFirst())
				.orElseThrow();
		try {
			Method method = frame.getDeclaringClass().getDeclaredMethod(frame.getMethodName(), frame.getMethodType().parameterArray());
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	private static IStatus call(Method callback, OP op, IUndoContext context, Object data) throws ExecutionException {
		try {
			callback.invoke(null, op, context, data);
			return Status.OK_STATUS;
		} catch (InvocationTargetException e) {
			throw new ExecutionException(op + " of " + callback.getName() + " failed", e.getCause());
		} catch (IllegalAccessException e) {
			throw new ExecutionException(op + " of " + callback.getName() + " failed", e);
		}
	}
}
