package com.ixredor.common.web.transfer;

import java.io.File;

/**
 * The remote side of a file transfer: host (host or host:port), user name and password, and the
 * upload of one local file into a remote directory over sftp ({@link SftpUploader}).
 */
public class TransferContext {
    private final String host;

    private final String username;

    private final String password;

    public TransferContext(final String host, final String username,
        final String password) {
        super();
        this.host=host;
        this.username=username;
        this.password=password;
    }

    public final String getHost() {
        return host;
    }

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

    /**
     * Uploads the local file under its own name into the remote directory (null for the login
     * directory).
     *
     * @return <code>true</code> when the file was put
     * @throws TransferException
     *             if the sftp server could not be reached or refused the file
     */
    public boolean upload(final String remoteDirectory, final File localFile)
        throws TransferException {
        return (Boolean) new SftpUploader(this,remoteDirectory,localFile)
            .run();
    }
}
