/* Stand-in do emissor: retorno padrão, só registra no log. */
package com.g2ka.sped.retorno;

import com.g2ka.sped.model.IDocumento;

import org.apache.log4j.Logger;

public class RetornoLog extends RetornoDocumento {

	private static final Logger LOGGER = Logger.getLogger(RetornoLog.class);

	public RetornoLog(IDocumento documento, boolean sendEmail) {
		super(documento, null, sendEmail);
	}

	@Override
	protected void retornar() {
		LOGGER.info("Retorno do documento " + getDocumento().getNumeroDocumento() + ": " + getDocumento().getStatus());
	}
}
