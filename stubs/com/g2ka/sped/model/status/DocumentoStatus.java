/* Stand-in do sistema emissor (host): status do documento. */
package com.g2ka.sped.model.status;

public enum DocumentoStatus {
	AUTORIZADA, REJEITADA
}
