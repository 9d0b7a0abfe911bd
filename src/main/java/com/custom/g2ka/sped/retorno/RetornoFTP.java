/*
 * Runs a configured delegate return class for a document and then, if the document is authorized,
 * renders its fiscal PDF in memory and uploads it to an FTP server. The constructor resolves the
 * delegate class from configuration. retornar instantiates and runs the delegate, then builds the
 * upload task. createFTPClient connects, logs in and walks into the target directory before the
 * file is stored. Configuration decides passive mode and whether the upload blocks the caller.
 */
package com.custom.g2ka.sped.retorno;

import com.g2ka.cache.ConfigCache;
import com.g2ka.sped.impressao.DocumentPrinter;
import com.g2ka.sped.impressao.PrintMode;
import com.g2ka.sped.model.IDocumento;
import com.g2ka.sped.model.Produto;
import com.g2ka.sped.model.status.DocumentoStatus;
import com.g2ka.sped.retorno.RetornoDocumento;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.log4j.Logger;

/**
 * <p>Executa a classe de retorno configurada e, para documentos autorizados,
 * envia o PDF do documento ao FTP.
 * </p>
 */
public class RetornoFTP extends RetornoDocumento {

	private static final Logger LOGGER = Logger.getLogger(RetornoFTP.class);

	/**
	 * Zero-padded counters for file names: document number 121 becomes 000000121 here and
	 * 000000000000121 with numberFormat15.
	 */
	private final NumberFormat numberFormat09 = new DecimalFormat("000000000");
	private final NumberFormat numberFormat15 = new DecimalFormat("000000000000000");
	/**
	 * Delegate class read from RETORNO_ENV_ERP_PROXY_CLASS; it stays null when the property is
	 * blank or the class cannot be loaded.
	 */
	private Class<? extends RetornoDocumento> ret;
	private final boolean sendMail;

	public RetornoFTP(final IDocumento documento, final boolean sendEmail) {
		super(documento, null, sendEmail);

		String proxyClazz = ConfigCache.INSTANCE.getString("RETORNO_ENV_ERP_PROXY_CLASS");
		if (proxyClazz != null && !proxyClazz.equals("")) {
			try {
				// The loaded class must expose a public constructor taking (IDocumento, boolean),
				// because retornar looks up exactly that signature.
				this.ret = (Class<? extends RetornoDocumento>) Class.forName(proxyClazz);
			} catch (ClassNotFoundException e) {
				LOGGER.error(e.getMessage());
			}
		} else {
			LOGGER.error("Propriedade RETORNO_ENV_ERP_PROXY não encontrada no config!");
		}
		this.sendMail = sendEmail;
	}

	@Override
	protected void retornar() {
		// The delegate runs first and its exceptions are only logged, so the status check below
		// still happens; the status is read after the delegate has run.
		try {
			/* Executa a classe padrão de retorno. */
			RetornoDocumento proxy = ret.getConstructor(IDocumento.class, boolean.class).newInstance(getDocumento(), sendMail);
			proxy.run();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		/* Envio dos PDFs no FTP! */
		if (getDocumento().getStatus() == DocumentoStatus.AUTORIZADA) {

			/* Envia ao FTP, em paralelo ou não conforme a configuração */
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {

					String host = ConfigCache.INSTANCE.getString("RETORNO_ENV_ERP_FTP_HOST");
					String usuario = ConfigCache.INSTANCE.getString("RETORNO_ENV_ERP_FTP_USER");
					String senha = ConfigCache.INSTANCE.getString("RETORNO_ENV_ERP_FTP_PASSWORD");
					String diretorio = ConfigCache.INSTANCE.getString("RETORNO_ENV_ERP_FTP_ROOT");
					String usePassiveMode = ConfigCache.INSTANCE.getString("RETORNO_ENV_ERP_FTP_PASSIVEMODE");
					FTPClient client = null;

					try {
						// Without host, user or password the whole upload is skipped silently.
						if (host != null && usuario != null && senha != null) {

							/* ENV_RPSBH000000000000121.pdf */
							String fileName = "";
							// NFSe uses a 15-digit name, for example ENV_RPSBH000000000000121.pdf;
							// any other product gets ENV_000000121.pdf.
							if (Produto.NFSe == Produto.getActiveProduct()) {
								fileName = "ENV_RPSBH" + numberFormat15.format(getDocumento().getNumeroDocumento()) + ".pdf";
							} else {
								/* ENV_000099999.pdf */
								fileName = "ENV_" + numberFormat09.format(getDocumento().getNumeroDocumento()) + ".pdf";
							}
							
							/* Imprime internamente */
							Map<Object, Object> contexto = new HashMap<Object, Object>();
							contexto.put("emitente", getDocumento().getEmitente());
							contexto.put("documento", getDocumento());
							contexto.put("filaImpressao", getDocumento().getFila());
							contexto.put("contingencia", Boolean.FALSE);
							// The PDF is produced as a byte array, not a file, and is streamed
							// straight from memory to the server.
							byte[] preview = DocumentPrinter.getInstance(contexto).preview(getDocumento(), PrintMode.DOCUMENTO_FISCAL, getDocumento().getFila(), false);
							
							client = createFTPClient(host, usuario, senha, diretorio);
							ByteArrayInputStream is = new ByteArrayInputStream(preview);
							// Passive mode is entered only when the trimmed property parses as
							// true, ignoring case; null or any other text keeps active mode.
							if (usePassiveMode != null && Boolean.parseBoolean(usePassiveMode.trim())) {
								client.enterLocalPassiveMode();
							}
							client.setFileType(FTPClient.BINARY_FILE_TYPE);
							// storeFile returns false on a server refusal instead of throwing, so
							// the reply string is logged to show the cause.
							if (!client.storeFile(fileName, is)) {
								LOGGER.error("Erro no envio do arquivo " + fileName + " - " + client.getReplyString());
							} else {
								LOGGER.info("Enviado arquivo " + fileName + " ao FTP: " + host);
							}
							is.close();
							client.logout();
						}
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
					} finally {
						try {
							if (client != null) {
								client.disconnect();
							}
						} catch (IOException e) {
							LOGGER.error(e.getMessage(), e);
						}
					}
				}
			});
			
			String sinc = ConfigCache.INSTANCE.getString("RETORNO_ENV_ERP_FTP_UPLOAD_SINCRONO");
			
			// A missing property or one reading true calls run() directly, so the upload executes
			// on the current thread and retornar waits for it; any other value starts a separate
			// thread and retornar returns at once.
			if (sinc == null || Boolean.parseBoolean(sinc.trim())) {
				thread.run();
			} else {
				thread.start();
			}
		}
	}

	/**
	 * The root path is split on slashes and entered one level at a time, e.g. root/pasta1 means cd
	 * root, then cd pasta1; a failed step disconnects and throws, which the upload task catches
	 * and logs.
	 */
	private FTPClient createFTPClient(String host, String usuario, String senha, String diretorio) throws SocketException, IOException {

		FTPClient client = new FTPClient();
		client.connect(host);
		client.login(usuario, senha);

		/* Move to subdir */
		if (diretorio != null) {
			for (String aDir : diretorio.split("/")) {
				if (!client.changeWorkingDirectory(aDir)) {
					client.disconnect();
					throw new IOException("Não foi possível acessar o diretório " + aDir + " no FTP");
				}
			}
		}

		return client;
	}
	
	/**
	 * Prints the configuration keys only when the first argument trims to -help in any case;
	 * otherwise it does nothing.
	 */
	public static void main(String[] args) {
		if (args.length > 0 && args[0].trim().toUpperCase().equals("-HELP")) {
			System.out.println("Configurações à serem realizadas no config.properties do sistema:");
			System.out.println("RETORNO_ENV_ERP_PROXY_CLASS - Classe de retorno que este recurso irá executar antes de realizar o upload");
			System.out.println("RETORNO_ENV_ERP_FTP_HOST - Host do ftp. Sem o ftp://");
			System.out.println("RETORNO_ENV_ERP_FTP_USER - Usuario para login");
			System.out.println("RETORNO_ENV_ERP_FTP_PASSWORD - Senha");
			System.out.println("RETORNO_ENV_ERP_FTP_ROOT - Diretorio onde o upload será realizado. Informar somente a estrutura de pastas, sem o host. Exemplo: root/pasta1/pasta2");
			System.out.println("RETORNO_ENV_ERP_FTP_PASSIVEMODE - TRUE ou FALSE. Mude para TRUE se com FALSE o upload falhar");
			System.out.println("RETORNO_ENV_ERP_FTP_UPLOAD_SINCRONO - TRUE se o retorno ao ERP deve esperar o upload terminar, ou FALSE se o upload deve virar um processo paralelo");
		}
	}
}
