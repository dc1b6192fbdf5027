package com.ixredor.common.ftp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

/**
 * An FTP server (Apache MINA FtpServer) on 127.0.0.1 and a free port, with one user whose home is
 * the given folder. Jobs reach it with host "127.0.0.1:port".
 */
public final class LoopbackFtpServer implements AutoCloseable {

	public static final String USER = "feed";
	public static final String PASSWORD = "secret";

	private final FtpServer server;
	private final File root;
	private final int port;

	public LoopbackFtpServer(File root) throws Exception {
		this.root = root;
		root.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setLoginFailureDelay(0);
		connections.setMaxLoginFailures(100);
		factory.setConnectionConfig(connections.createConnectionConfig());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	public int getPort() {
		return port;
	}

	/** The host element of a job definition. */
	public String getHost() {
		return "127.0.0.1:" + port;
	}

	/** Writes a file under the server's root (path relative to it, "/" separated). */
	public File put(String path, String content) throws Exception {
		return put(path, content.getBytes(StandardCharsets.UTF_8));
	}

	public File put(String path, byte[] content) throws Exception {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	public int failedLogins() {
		return ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getTotalFailedLoginNumber();
	}

	/** Sessions still logged in, after waiting up to 5 s for closing ones to end. */
	public int openLogins() throws InterruptedException {
		for (int i = 0; i < 50 && logins() > 0; i++) {
			Thread.sleep(100);
		}
		return logins();
	}

	private int logins() {
		return ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentLoginNumber();
	}

	@Override
	public void close() {
		server.stop();
	}
}
