package com.ixredor.common.web.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixredor.common.web.domain.retry.RetryException;
import com.ixredor.common.web.domain.retry.RetryPolicy;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Uploads to an SFTP server (Apache MINA SSHD) on 127.0.0.1, whose host key the client knows from
 * the known_hosts file of its ssh folder (vfs.sftp.sshdir).
 */
class UploadActionTest {

	@TempDir
	File dir;

	SshServer sshd;
	/**
	 * A set of sessions, so each session counts once however many passwords it tries.
	 */
	final Set<Object> sessions = Collections.synchronizedSet(new HashSet<Object>());
	String host;
	String sshDir;

	@BeforeEach
	void start() throws Exception {
		File root = new File(dir, "sftp");
		root.mkdirs();
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(new File(dir, "host.key").toPath());
		sshd.setKeyPairProvider(keys);
		sshd.setPasswordAuthenticator((user, password, session) -> {
			sessions.add(session);
			return user.equals("loader") && password.equals("secret");
		});
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Remote paths resolve under dir/sftp, so the remote /inbox is dir/sftp/inbox.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();
		host = "127.0.0.1:" + sshd.getPort();
		KeyPair key = keys.loadKeys(null).iterator().next();
		File ssh = new File(dir, "ssh");
		ssh.mkdirs();
		// The bracketed host and port is the known_hosts form for a host on a port other than 22.
		Files.writeString(new File(ssh, "known_hosts").toPath(),
				"[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(key.getPublic()) + "\n");
		// setProperty returns the earlier value, which is kept so stop() can put it back, or clear
		// the property when there was none.
		sshDir = System.setProperty("vfs.sftp.sshdir", ssh.getAbsolutePath());
	}

	@AfterEach
	void stop() throws Exception {
		if (sshDir == null) {
			System.clearProperty("vfs.sftp.sshdir");
		} else {
			System.setProperty("vfs.sftp.sshdir", sshDir);
		}
		sshd.stop(true);
	}

	File local(String text) throws Exception {
		// Each call writes report.csv again, so the upload always sends the file under that name.
		File file = new File(dir, "report.csv");
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	void uploadsTheFileIntoTheRemoteFolder() throws Exception {
		UploadAction upload = new UploadAction(new TransferContext(host, "loader", "secret"), "/inbox",
				local("a,b\n1,2\n"), new RetryPolicy(2, 10));

		assertEquals(true, upload.execute().getResult());
		// Only dir/sftp was created beforehand, so the inbox folder is made by the upload.
		assertEquals("a,b\n1,2\n", Files.readString(new File(dir, "sftp/inbox/report.csv").toPath()));
	}

	@Test
	void aRefusedLoginIsTriedAgainAsThePolicySaysThenFails() throws Exception {
		UploadAction upload = new UploadAction(new TransferContext(host, "loader", "wrong"), "/inbox",
				local("x"), new RetryPolicy(2, 10));

		assertThrows(RetryException.class, upload::execute);
		// With RetryPolicy(2, 10) the refused login is tried three times, each in its own session,
		// before RetryException is thrown.
		assertEquals(3, sessions.size());
		assertFalse(new File(dir, "sftp/inbox/report.csv").exists());
	}
}
