/*
 * Response outcomes; ProtocolMessage decodes the status header field by ordinal.
 */
package com.valtanor.protocol;

public enum ResponseStatus { 
	Rsp_Status_None,
	Rsp_Status_OK,
	Rsp_Status_Range,
	Rsp_Status_License,
	Rsp_Status_Unknown,
};
