/* Stand-in do sistema emissor (host): modo de impressão. */
package com.g2ka.sped.impressao;

public enum PrintMode {
	DOCUMENTO_FISCAL
}
