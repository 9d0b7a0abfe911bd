/*
 * Tests RetornoFTP against an in-memory FTP server on port 21 with an empty /root/a directory,
 * configuring it only through RETORNO_ENV_ERP_ system properties. Each test builds a Documento,
 * runs RetornoFTP, and then checks two things: that the class named by PROXY_CLASS (Gravador)
 * received the document, and whether the PDF appeared on the fake file system. inicia must set the
 * properties and start the server before each test, and para stops the server and clears the
 * properties afterwards.
 */
package com.custom.g2ka.sped.retorno;

import static org.junit.Assert.*;

import com.g2ka.sped.impressao.DocumentPrinter;
import com.g2ka.sped.impressao.PrintMode;
import com.g2ka.sped.model.Documento;
import com.g2ka.sped.model.IDocumento;
import com.g2ka.sped.model.status.DocumentoStatus;
import com.g2ka.sped.retorno.RetornoDocumento;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.core.command.CommandHandler;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class RetornoFTPTest {

	/** Classe de retorno configurada: guarda o documento e o flag de e-mail recebidos. */
	public static class Gravador extends RetornoDocumento {
		/**
		 * Static so the test can read what the instance created inside RetornoFTP received; inicia
		 * resets it to null so a value from an earlier test cannot satisfy an assertion.
		 */
		static IDocumento documento;
		static boolean sendEmail;

		public Gravador(IDocumento documento, boolean sendEmail) {
			super(documento, null, sendEmail);
			// The base constructor drops sendEmail, so it is copied here for the assertion in the
			// passive-mode test.
			Gravador.sendEmail = sendEmail;
		}

		@Override
		protected void retornar() {
			// The base run() calls this, and the test checks the stored reference with assertSame.
			documento = getDocumento();
		}
	}

	private final UnixFakeFileSystem ftp = new UnixFakeFileSystem();
	private final FakeFtpServer servidor = new FakeFtpServer();

	@Before
	public void inicia() {
		configura("PROXY_CLASS", Gravador.class.getName());
		configura("FTP_HOST", "localhost");
		configura("FTP_USER", "usuario");
		configura("FTP_PASSWORD", "senha");
		configura("FTP_ROOT", "root/a");
		Gravador.documento = null;
		ftp.add(new DirectoryEntry("/root/a"));
		servidor.setFileSystem(ftp);
		servidor.addUserAccount(new UserAccount("usuario", "senha", "/"));
		servidor.setServerControlPort(21);
		servidor.start();
	}

	@After
	public void para() {
		servidor.stop();
		// Removes every key set by configura plus PRODUTO, so a setting such as FTP_PASSIVEMODE or
		// PRODUTO does not leak into the next test.
		System.getProperties().keySet().removeIf(chave -> chave.toString().matches("RETORNO_ENV_ERP_.*|PRODUTO"));
	}

	private static void configura(String chave, String valor) {
		System.setProperty("RETORNO_ENV_ERP_" + chave, valor);
	}

	private static Documento executa(long numero, DocumentoStatus status) {
		Documento documento = new Documento(status, numero, "Emitente", "fila");
		// sendEmail is true, and run() executes on the calling thread.
		new RetornoFTP(documento, true).run();
		return documento;
	}

	private boolean existe(String nome) {
		return ftp.exists("/root/a/" + nome);
	}

	@Test
	public void helpImprimeAsChaves() {
		PrintStream original = System.out;
		// Only the first two cases ("-help", and " -Help " with spaces and a capital) must print
		// the keys; "-ajuda" and no arguments must not, hence i < 2.
		String[][] chamadas = { { "-help" }, { " -Help " }, { "-ajuda" }, {} };
		for (int i = 0; i < chamadas.length; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			System.setOut(new PrintStream(out));
			try {
				RetornoFTP.main(chamadas[i]);
			} finally {
				System.setOut(original);
			}
			for (String chave : new String[] { "PROXY_CLASS", "FTP_HOST", "FTP_USER", "FTP_PASSWORD", "FTP_ROOT",
					"FTP_PASSIVEMODE", "FTP_UPLOAD_SINCRONO" }) {
				assertEquals(i + chave, i < 2, out.toString().contains("RETORNO_ENV_ERP_" + chave + " - "));
			}
		}
	}

	@Test
	public void executaRetornoEEnviaPdfPorProdutoEmModoPassivo() throws Exception {
		// Rejecting PORT leaves passive mode as the only way to upload, and " TRUE" must enable it
		// despite its leading space.
		servidor.setCommandHandler("PORT", (comando, sessao) -> sessao.sendReply(500, "somente modo passivo"));
		configura("FTP_PASSIVEMODE", " TRUE");
		int[] saidas = { 0 };
		// Counts QUIT replies; each of the two runs must close its session, giving 2.
		servidor.setCommandHandler("QUIT", (comando, sessao) -> sessao.sendReply(221, "" + ++saidas[0]));
		Documento documento = executa(99999, DocumentoStatus.AUTORIZADA);
		assertSame(documento, Gravador.documento);
		assertTrue(Gravador.sendEmail);
		// The number is zero-padded to nine digits: 99999 gives ENV_000099999.pdf.
		FileEntry pdf = (FileEntry) ftp.getEntry("/root/a/ENV_000099999.pdf");
		byte[] conteudo = new byte[(int) pdf.getSize()];
		new DataInputStream(pdf.createInputStream()).readFully(conteudo);
		// The uploaded bytes must equal the preview output for the same document, emitente and
		// queue.
		assertArrayEquals(DocumentPrinter.getInstance(Collections.<Object, Object>singletonMap("emitente", "Emitente"))
				.preview(documento, PrintMode.DOCUMENTO_FISCAL, "fila", false), conteudo);

		// With NFSe the name becomes ENV_RPSBH plus fifteen digits: 121 gives
		// ENV_RPSBH000000000000121.pdf.
		System.setProperty("PRODUTO", "NFSe");
		executa(121, DocumentoStatus.AUTORIZADA);
		assertTrue(existe("ENV_RPSBH000000000000121.pdf"));
		assertEquals(2, saidas[0]);
	}

	@Test
	public void enviaSomenteAutorizadoComHostEProxyInexistenteNaoImpede() {
		// A rejected document still reaches the proxy class, but no PDF is sent.
		executa(1, DocumentoStatus.REJEITADA);
		assertNotNull(Gravador.documento);
		assertFalse(existe("ENV_000000001.pdf"));

		// Without a host no upload happens, and run still returns normally.
		System.clearProperty("RETORNO_ENV_ERP_FTP_HOST");
		executa(2, DocumentoStatus.AUTORIZADA);
		assertFalse(existe("ENV_000000002.pdf"));

		configura("FTP_HOST", "localhost");
		// An unknown proxy class does not stop the upload.
		configura("PROXY_CLASS", "com.inexistente.Retorno");
		executa(3, DocumentoStatus.AUTORIZADA);
		assertTrue(existe("ENV_000000003.pdf"));
	}

	@Test
	public void uploadParaleloQuandoNaoSincrono() throws Exception {
		configura("FTP_UPLOAD_SINCRONO", "FALSE");
		CountDownLatch liberado = new CountDownLatch(1);
		CommandHandler stor = servidor.getCommandHandler("STOR");
		// Blocks STOR until the latch opens (at most 5 s), then delegates to the default handler.
		servidor.setCommandHandler("STOR", (comando, sessao) -> {
			liberado.await(5, TimeUnit.SECONDS);
			stor.handleCommand(comando, sessao);
		});
		executa(4, DocumentoStatus.AUTORIZADA);
		// executa has already returned while STOR is held, which proves the upload runs in the
		// background.
		assertFalse(existe("ENV_000000004.pdf"));
		liberado.countDown();
		// Polls for up to 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && !existe("ENV_000000004.pdf"); i++) {
			Thread.sleep(50);
		}
		assertTrue(existe("ENV_000000004.pdf"));
	}
}
