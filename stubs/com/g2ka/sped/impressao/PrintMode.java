/* Stand-in do emissor: modo de impressão. */
package com.g2ka.sped.impressao;

public enum PrintMode {
	DOCUMENTO_FISCAL
}
