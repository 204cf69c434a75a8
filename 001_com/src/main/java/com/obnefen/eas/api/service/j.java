package com.obnefen.eas.api.service;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.comm.d;

import java.util.Map;

/**
 * Connects message-driven beans to the destinations they listen on.
 */
public interface j {

	/**
	 * Starts delivering the messages of the destination to instances made by
	 * the factory; the registration returned ends the delivery.
	 */
	public k registerMessageDrivenBean(d messageService, bFactory mdbFactory, boolean useTransaction,
			String destinationName, String user, String password, Map activationParameters) throws Exception;
}
