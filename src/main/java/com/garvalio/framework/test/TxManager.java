/*
 * Gives test subclasses a programmatic JPA transaction. start opens a REQUIRED transaction and
 * keeps its status; end rolls it back, so writes made in between are discarded. start must run
 * before end.
 */
package com.garvalio.framework.test;

import com.garvalio.framework.container.AppContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class TxManager{
	Logger log = LoggerFactory.getLogger(TxManager.class);
	
	DefaultTransactionDefinition def = new DefaultTransactionDefinition();
	TransactionStatus status;
	JpaTransactionManager txManager;
	
	{
		// Runs on construction, so AppContainer must already hold the Spring context when a
		// subclass is instantiated.
		txManager = AppContainer.getBean(JpaTransactionManager.class);
	}
	
	protected void start() {
		def.setName("SomeTxName");
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		status = txManager.getTransaction(def);
	}
	protected void end() {
		txManager.rollback(status);
	}


}
