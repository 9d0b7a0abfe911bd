/* Stand-in do emissor: o documento fiscal. */
package com.g2ka.sped.model;

import com.g2ka.sped.model.status.DocumentoStatus;

public interface IDocumento {

	DocumentoStatus getStatus();

	long getNumeroDocumento();

	Object getEmitente();

	/** Fila de impressão. */
	String getFila();
}
