/*
 * Builds an OMM login request from the user name, the local host address and fixed element values,
 * and registers itself with the app's consumer as the client for that request. Responses from the
 * app's event queue come back through processEvent and become delegate calls. A final response
 * means failure, and a status response that passes the flag and state checks means success;
 * anything else is only logged. closeRequest unregisters the handle that openRequest saved.
 */
package com.ixredor.tr.elektron.login;

import com.ixredor.common.timeout.WatchdogTask;
import com.ixredor.tr.elektron.IElektronApp;
import com.ixredor.tr.elektron.debug.GenericOMMParserAdapter;
import com.reuters.rfa.common.Client;
import com.reuters.rfa.common.Event;
import com.reuters.rfa.common.Handle;
import com.reuters.rfa.omm.OMMEncoder;
import com.reuters.rfa.omm.OMMMsg;
import com.reuters.rfa.omm.OMMPool;
import com.reuters.rfa.session.omm.OMMItemEvent;
import com.reuters.rfa.session.omm.OMMItemIntSpec;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The object responsible for talking with Elektron during a login request.
 * After creating the login message it needs to send to RFA, it registers
 * itself as the client that receives the responses.
 */

public class LoginClient implements Client {
	private static final Logger logger = LoggerFactory.getLogger(LoginClient.class);

	private Handle handle;
	private IElektronApp app;
	private ILoginDelegate delegate;

	private WatchdogTask pendingState = null;

	private String userName = null;

	public LoginClient(IElektronApp app, ILoginDelegate delegate,
			String userName) {
		this.app = app;
		this.delegate = delegate;

		this.userName = userName;
	}

	/**
	 * Same effect as openRequest.
	 */
	public void login() {
		this.openRequest();
	}

	/**
	 * Sends a login request using the values set by the constructor.
	 * 
	 */
	public void openRequest() {
		OMMMsg msg = this.buildLoginMessage();

		OMMItemIntSpec spec = new OMMItemIntSpec();

		spec.setMsg(msg);

		logger.debug("Sending login request.");

		// The handle is kept so closeRequest can unregister it, and each call replaces the
		// previous one.
		this.handle = this.app.getConsumer().registerClient(
				this.app.getEventQueue(), spec, this, null);
	}

	private OMMMsg buildLoginMessage() {
		String applicationId = "256";
		String position = "1.1.1.1/net";
		// If the local host lookup throws, the exception is dropped and the fixed default position
		// is sent instead.
		try {
			position = InetAddress.getLocalHost().getHostAddress() + "/"
					+ InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
		}

		// OMM Objects
		OMMPool pool = this.app.getPool();
		OMMMsg msg = null; // Requests
		OMMMsg respMsg = null; // Encoded login request
		OMMEncoder enc = null; // Encoder

		// The pooled message serves only as input to the encoder; the encoded object returned
		// later is a separate result, which is why this message can go back to the pool on
		// release.
		msg = pool.acquireMsg();

		msg.setMsgType((byte) 4);
		msg.setMsgModelType((short) 1);
		msg
				.setIndicationFlags(1024);
		// ElektronLogin swaps a null name for its default user before the name arrives here.
		msg.setAttribInfo(null, userName, (short) 1);

		enc = this.app.getEncoder();
		enc.initialize((short) 270, 500);
		enc.encodeMsgInit(msg, (short) 133,
				(short) 128);
		// The list is filled with three entries: ApplicationId, Position and Role.
		enc.encodeElementListInit(8, (short) 0,
				(short) 0);

		// Add elements
		enc.encodeElementEntryInit("ApplicationId", (short) 17);
		enc.encodeString(applicationId, (short) 17);

		enc.encodeElementEntryInit("Position", (short) 17);
		enc.encodeString(position, (short) 17);

		enc.encodeElementEntryInit("Role", (short) 4);
		enc.encodeUInt(0L);

		enc.encodeAggregateComplete();

		respMsg = (OMMMsg) enc.getEncodedObject();

		pool.releaseMsg(msg);

		return respMsg;
	}

	public void closeRequest() {
		// The null check makes a repeated close do nothing.
		if (this.handle != null) {
			this.app.getConsumer().unregisterClient(handle);
			this.handle = null;
		}
	}

	public void processEvent(Event event) {
		switch (event.getType()) {
		case 121: // item event
			logger.debug("Received login response.");

			OMMItemEvent ie = (OMMItemEvent) event;
			OMMMsg respMsg = ie.getMsg();

			// Any final response counts as a failure, whatever its type or state, which ends the
			// runnable's loop.
			if (respMsg.isFinal()) {
				logger.debug("Login response message is final.");
				GenericOMMParserAdapter.parse(respMsg);
				this.delegate.loginFailed();
			} else {
				// Success needs all four checks to pass; a non-final response that fails any of
				// them is only logged and parsed, and the runnable keeps waiting for a later
				// response or its timeout.
				if (respMsg.getMsgType() == 7
						&& respMsg.has(64)
						&& respMsg.getState().getStreamState() == 1
						&& respMsg.getState().getDataState() == 1) {
					logger.debug("Received Login STATUS OK Response.");

					GenericOMMParserAdapter.parse(respMsg);
					this.delegate.loginSucceeded();
				} else {
					logger.debug("Received Login Response - "
							+ OMMMsg.MsgType.toString(respMsg.getMsgType()));
					GenericOMMParserAdapter.parse(respMsg);
				}
			}
			break;

		case 2:
			logger.debug("Received a COMPLETION_EVENT: "
					+ event.getHandle());
			break;

		// Other event types trigger app cleanup but no delegate call, so the login loop does not
		// end from this event.
		default:
			logger.error("Received an unsupported event type.");
			this.app.cleanup();
			break;
		}
	}

	private void noOp() {
	}

	public Handle getHandle() {
		return this.handle;
	}

}
