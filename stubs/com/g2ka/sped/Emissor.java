/* Stand-in do emissor: cria um documento por argumento numero:STATUS e executa o RetornoFTP. */
package com.g2ka.sped;

import com.custom.g2ka.sped.retorno.RetornoFTP;
import com.g2ka.sped.model.Documento;
import com.g2ka.sped.model.status.DocumentoStatus;

import org.apache.log4j.BasicConfigurator;

public class Emissor {

	public static void main(String[] args) {
		BasicConfigurator.configure();
		for (String arg : args) {
			String[] partes = arg.split(":");
			Documento documento = new Documento(DocumentoStatus.valueOf(partes[1]), Long.parseLong(partes[0]), "Emitente", "fila");
			new RetornoFTP(documento, false).run();
		}
	}
}
