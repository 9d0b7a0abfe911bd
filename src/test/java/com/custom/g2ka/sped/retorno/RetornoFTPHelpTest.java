package com.custom.g2ka.sped.retorno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RetornoFTPHelpTest {

	private static String saida(String... args) {
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			RetornoFTP.main(args);
		} finally {
			System.setOut(original);
		}
		return out.toString();
	}

	@Test
	public void helpImprimeAsChaves() {
		for (String arg : new String[] { "-help", " -Help " }) {
			String texto = saida(arg);
			for (String chave : new String[] { "PROXY_CLASS", "FTP_HOST", "FTP_USER", "FTP_PASSWORD", "FTP_ROOT",
					"FTP_PASSIVEMODE", "FTP_UPLOAD_SINCRONO" }) {
				assertTrue(arg + " " + chave, texto.contains("RETORNO_ENV_ERP_" + chave + " - "));
			}
		}
		assertEquals("", saida("-ajuda"));
		assertEquals("", saida());
	}
}
