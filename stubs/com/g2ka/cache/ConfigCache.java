/* Stand-in do sistema emissor (host): configuração lida do config.properties do diretório de trabalho. */
package com.g2ka.cache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public enum ConfigCache {
	INSTANCE;

	private final Properties config = new Properties();

	private ConfigCache() {
		try (InputStream in = new FileInputStream("config.properties")) {
			config.load(in);
		} catch (IOException e) {
			// Sem config.properties: somente as propriedades do sistema valem.
		}
	}

	/** Uma propriedade do sistema com o mesmo nome prevalece; null quando a chave não existe. */
	public String getString(String key) {
		return System.getProperty(key, config.getProperty(key));
	}
}
