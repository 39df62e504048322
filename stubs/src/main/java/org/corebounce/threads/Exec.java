// Working replacement for the outside threads.Exec: how a job runs on the display thread.
package org.corebounce.threads;

public enum Exec {
	SYNC, ASYNC
}
