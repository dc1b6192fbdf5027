package com.ixredor.common.web.jar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Provides services related to packaging names in a JAR file, and how they
 * relate to the Java class hierarchy (e.g. subpackages as subpaths)
 */
public final class JarPackages {
    /**
     * Get a list of subpackages for the given package within a JAR file.
     *
     * @param in
     *            the {@link URL} of the JAR file to search
     * @param parentPackage
     *            the parent package entry to subsequently scan for
     *            subpackages
     */
    private static ArrayList<String> listSubpackages(final URL in,
        final String parentPackage) throws JarException {
        ArrayList<String> subPackages=new ArrayList<String>();

        try {
            InputStream jarIn=in.openStream();

            ZipInputStream jar=null;

            jar=new ZipInputStream(jarIn);

            ZipEntry entry=null;

            int rootDirStripped=0;
            int slashStripped=0;
            String entryName=null;

            while ((entry=jar.getNextEntry()) != null) {
                // Get rid of "/" at the end (and beginning) from the
                // entry.
                // A "/" at the end means it must be a folder--which
                // represents a package.
                entryName=entry.getName();

                rootDirStripped=(entryName.startsWith("/")) ? 1 : 0;

                slashStripped=entryName.endsWith("/") ? entryName
                    .length() - 1 : entryName.length();

                entryName=entryName.substring(rootDirStripped,
                    slashStripped);

                // Path separators become package separators.
                entryName=entryName.replaceAll("/",".");

                if (entry.isDirectory() && entryName
                    .startsWith(parentPackage) && !entryName
                        .equals(parentPackage)) {
                    subPackages.add(entryName);
                }
            }

            jar.close();

            jarIn.close();
        } catch (IOException exception) {
            throw new JarException(
                "Problem get subpackages from jar.",
                exception);
        }

        return subPackages;
    }

    /**
     * Convert a path entry (e.g. "/com/ixredor/api") into a package name
     * (e.g. "com.ixredor.api").
     *
     * @param path
     *            a path entry in a JAR file
     * @return a package name as a {@link String}
     */
    public static String toPackageName(final String path) {
        // Get rid of "/" at the end (and beginning) from the entry.
        // A "/" at the end means it must be a folder--which
        // represents a package.
        int rootDirStripped=(path.startsWith("/")) ? 1 : 0;

        int slashStripped=
            (path.endsWith("/") ? path.length() - 1 : path.length());

        String output=path.substring(rootDirStripped,slashStripped);

        return output.replaceAll("/",".");
    }
}
