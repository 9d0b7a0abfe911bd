/* Stand-in do emissor: produto ativo, chave PRODUTO da configuração. */
package com.g2ka.sped.model;

import com.g2ka.cache.ConfigCache;

public enum Produto {
	NFe, NFSe;

	public static Produto getActiveProduct() {
		String produto = ConfigCache.INSTANCE.getString("PRODUTO");
		return produto == null ? NFe : valueOf(produto.trim());
	}
}
