package com.ixredor.core.api.ingest.protocol.message.data;

/**
 * The settings an API call request changes: which markets, news, message types, security types
 * and fields the server sends.
 */
public enum ApiSetting {
	Undef, TApiSetMarketFlag, TApiSetNewsFlag, TApiSetMessageFlag, TApiSetSecurityFlag, TApiSetFieldFlag
}
