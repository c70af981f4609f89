/*
 * Integer codes the server reports; only codes 3 and 4 get their own recovery step.
 */
package com.ralsadex.navigator.connectionService.error;

/**
 * 服务器发过来的错误码，这些错误码是客户端必须要处理的，否则系统核心功能无法正常运行
 **/
public interface ErrorCode {
	int NULL = 0;
	int INTERNAL_ERROR = 1;
	int MSG_FORMAT_ERROR = 2;
	int MSG_ENCRYPT_VERIFY_ERROR = 3;
	int SESSION_INVALID = 4;
}
