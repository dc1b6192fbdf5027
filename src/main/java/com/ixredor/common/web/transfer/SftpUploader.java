/*
 * Uploads one local file to an SFTP server through Commons VFS, as a ConnectionTask whose
 * validate() does the transfer and whose produceResult() returns the flag that validate() set,
 * which run() reads right after. Credentials come from the TransferContext and are percent-encoded
 * into the sftp URL that describeTarget builds; error messages use a copy of that URL with the
 * password masked. The VFS file objects are closed and the remote file system is released in a
 * finally block, whether or not the copy succeeds.
 */
package com.ixredor.common.web.transfer;

import com.jcraft.jsch.UserInfo;

import java.io.File;
import java.time.Duration;

import lombok.SneakyThrows;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SftpUploader extends ConnectionTask {
    private static final Logger LOGGER=
        LoggerFactory.getLogger(SftpUploader.class);

    private String remotePath;

    private File localFile;

    private boolean uploaded;

    public SftpUploader(final TransferContext context,
        final String remoteFile, final File localFile) {
        super(context);
        this.remotePath=remoteFile;
        this.localFile=localFile;
    }

    @Override
    @SneakyThrows
    protected final boolean validate() {
        LOGGER.info("Putting file, " + localFile.getName()
            + ", via sftp.");

        // Reset first, so a failed attempt reports false, even when an earlier upload on this
        // object succeeded.
        uploaded=false;

        FileSystemManager manager;

        TransferContext context=getContext();

        final String password=context.getPassword();

        final String target=
            describeTarget(context,remotePath,localFile,false);

        FileSystemOptions options=new FileSystemOptions();

        final SftpFileSystemConfigBuilder builder=
            SftpFileSystemConfigBuilder.getInstance();

        FileObject localFileObject=null;

        FileObject remoteFileObject=null;

        try {
            // With strict checking on and promptYesNo answering false, a host key that is not
            // already known is refused instead of being accepted.
            builder.setStrictHostKeyChecking(options,"yes");

            // connect timeout "10 seconds" (the Integer form, setTimeout, no longer reads back)
            builder.setConnectTimeout(options,Duration.ofSeconds(10));

            // Answers both password and passphrase prompts with the context password; messages are
            // dropped.
            builder.setUserInfo(options,new UserInfo() {
                public String getPassword() {
                    return password;
                }

                public String getPassphrase() {
                    return password;
                }

                public boolean promptPassphrase(final String message) {
                    return true;
                }

                public boolean promptPassword(final String message) {
                    return true;
                }

                public void showMessage(final String message) {

                }

                @Override
                public boolean promptYesNo(final String message) {
                    return false;
                }
            });

            manager=VFS.getManager();

            LOGGER.debug("Putting file.");

            localFileObject=
                manager.resolveFile(localFile.getAbsolutePath());

            // Only the remote side gets the SFTP options; the local file is resolved as a plain
            // path.
            remoteFileObject=
                manager.resolveFile(target,options);

            remoteFileObject
                .copyFrom(localFileObject,Selectors.SELECT_SELF);

            LOGGER.debug("Done putting file.");

            uploaded=true;

        } catch (FileSystemException exception) {
            throw new TransferException(
                "Problem putting file to sftp server: "
                    + describeTarget(context,remotePath,
                        localFile,true),
                exception);
        } finally {
            if (localFileObject != null) {
                localFileObject.close();
            }
            if (remoteFileObject != null) {
                // The file system is read before close() so the cached SFTP connection can be
                // released from the shared manager afterwards.
                final FileSystem fileSystem=remoteFileObject.getFileSystem();
                remoteFileObject.close();
                fileSystem.getFileSystemManager().closeFileSystem(fileSystem);
            }
        }

        return uploaded;
    }

    @Override
    public final Object produceResult() {
        return uploaded;
    }

    private static String describeTarget(final TransferContext context,
        final String remoteDirectory, final File localFile,
        final boolean maskPassword) {
        String password;

        if (maskPassword) {
            password="********";
        } else {
            password=context.getPassword();
        }

        return "sftp://" + encodeUserInfo(context.getUsername()) + ":"
            + encodeUserInfo(password) + "@" + context.getHost()
            + ((remoteDirectory != null) ? remoteDirectory : "")
            + "/" + localFile.getName();
    }

    private static String encodeUserInfo(final String value) {
        // URLEncoder turns a space into "+", so it is rewritten to %20 for the user-info part; a
        // null value stays null and is concatenated as the text "null".
        return (value != null)
            ? URLEncoder.encode(value,StandardCharsets.UTF_8).replace("+","%20")
            : null;
    }
}
