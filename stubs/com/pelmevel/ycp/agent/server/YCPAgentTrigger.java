/*
 * STAND-IN: the agent server, which runs the agents of a transaction, is not part of this library.
 * This class stands in for it: triggering a transaction's agents is logged.
 */
package com.pelmevel.ycp.agent.server;

import java.util.logging.Logger;

import com.pelmevel.shared.ycp.YFSContext;

public class YCPAgentTrigger {

	private static final Logger logger = Logger.getLogger(YCPAgentTrigger.class.getName());

	public static void triggerAgentsForTranId(YFSContext oEnv, String sTransactionId) {
		logger.info("Triggered the agents for transaction " + sTransactionId);
	}
}
