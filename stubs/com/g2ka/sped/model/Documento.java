/* Stand-in do emissor: o documento fiscal. */
package com.g2ka.sped.model;

import com.g2ka.sped.model.status.DocumentoStatus;

public class Documento implements IDocumento {

	private final DocumentoStatus status;
	private final long numeroDocumento;
	private final Object emitente;
	private final String fila;

	public Documento(DocumentoStatus status, long numeroDocumento, Object emitente, String fila) {
		this.status = status;
		this.numeroDocumento = numeroDocumento;
		this.emitente = emitente;
		this.fila = fila;
	}

	public DocumentoStatus getStatus() {
		return status;
	}

	public long getNumeroDocumento() {
		return numeroDocumento;
	}

	public Object getEmitente() {
		return emitente;
	}

	public String getFila() {
		return fila;
	}
}
