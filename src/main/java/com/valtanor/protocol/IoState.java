/*
 * Events for IoHandler, sent by ordinal in Message.what and matched back.
 */
package com.valtanor.protocol;

public enum IoState {
	IoState_OpenCon,
	IoState_DataRecpt,
	IoState_DataXfer,
	IoState_CloseCon,
	IoState_End
}
