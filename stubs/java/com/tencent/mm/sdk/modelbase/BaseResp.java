// Stand-in for the WeChat SDK's BaseResp: a WeChat answer (errCode 0 = OK), of the command type getType() says.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
