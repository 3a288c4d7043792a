package com.dralatec.traceback;

import android.content.Context;

import com.dralatec.traceback.events.BaseConnector;

/**
 * The public base a connector extends; made with the application context and the agent.
 */
public abstract class DralatecConnector extends BaseConnector {

    protected DralatecConnector(Context context, IAgent agent) {
        super(context, agent);
    }
}
