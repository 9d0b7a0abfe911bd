/* Stand-in do emissor: sem PDF de verdade, alguns bytes de texto do documento. */
package com.g2ka.sped.impressao;

import com.g2ka.sped.model.IDocumento;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DocumentPrinter {

	private final Map<Object, Object> contexto;

	private DocumentPrinter(Map<Object, Object> contexto) {
		this.contexto = contexto;
	}

	public static DocumentPrinter getInstance(Map<Object, Object> contexto) {
		return new DocumentPrinter(contexto);
	}

	public byte[] preview(IDocumento documento, PrintMode modo, String fila, boolean imprimir) {
		String pdf = "%PDF-1.4\n% " + modo + " " + documento.getNumeroDocumento()
				+ " emitente " + contexto.get("emitente") + "\n%%EOF\n";
		return pdf.getBytes(StandardCharsets.UTF_8);
	}
}
