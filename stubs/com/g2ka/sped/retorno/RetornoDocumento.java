/* Stand-in do emissor: base das classes de retorno ao ERP. */
package com.g2ka.sped.retorno;

import com.g2ka.sped.model.IDocumento;

public abstract class RetornoDocumento implements Runnable {

	private final IDocumento documento;

	protected RetornoDocumento(IDocumento documento, Object origem, boolean sendEmail) {
		this.documento = documento;
	}

	public IDocumento getDocumento() {
		return documento;
	}

	@Override
	public void run() {
		retornar();
	}

	protected abstract void retornar();
}
