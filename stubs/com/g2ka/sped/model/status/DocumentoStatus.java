/* Stand-in do emissor: status do documento. */
package com.g2ka.sped.model.status;

public enum DocumentoStatus {
	AUTORIZADA, REJEITADA
}
