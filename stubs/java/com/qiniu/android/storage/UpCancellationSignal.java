// Stand-in for the Qiniu upload SDK's UpCancellationSignal: asked while sending whether to give up.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
	boolean isCancelled();
}
