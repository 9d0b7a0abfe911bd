/* Stand-in do emissor: config.properties do diretório de trabalho; a propriedade do sistema prevalece. */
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
			// Sem config.properties.
		}
	}

	public String getString(String key) {
		return System.getProperty(key, config.getProperty(key));
	}
}
