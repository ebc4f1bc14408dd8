package com.inet.repository;

import static com.inet.repository.RepositoryServerPlugin.LOGGER;
import static com.inet.repository.RepositoryServerPlugin.REPOSITORY_MSG;

import com.inet.annotations.InternalApi;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.url.FilePermissions;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * Utility methods.
 */
@InternalApi
public class Utils
{

    /**
     * Characters that are not allowed in file names.
     */
    public static final char[] INVALID_CHARACTERS = {'"', '\\', '/', '\'', '=', '*', '<', '>', '|', ':', '?', '&'};

    /**
     * Character that is used to replace invalid characters in file names.
     */
    public static final char REPLACEMENT_FOR_INVALID_CHARACTERS = ' ';

    /**
     * Check file names against a white list.
     *
     * @param fileName
     *            check file name
     * @param isFolder
     *            state if the file name is for a folder
     * @return true if the file name is valid
     */
    public static boolean isValidFileName( String fileName, boolean isFolder )
    {
        // Null, empty and whitespace-only names are rejected with a logged warning.
        if (fileName == null || fileName.trim().isEmpty())
        {
            RepositoryServerPlugin.LOGGER.warn("file name is null or empty");
            return false;
        }
        // A folder must not be named ".index" in any letter case. Files may use that name.
        if (isFolder && fileName.equalsIgnoreCase(".index"))
        {
            return false;
        }
        // Files starting with a dot are rejected, except ".directoryname" (any case) and names
        // starting with "._" or ".~". Folders may start with a dot.
        if (!isFolder && fileName.startsWith(".") && //
                !fileName.equalsIgnoreCase(".directoryname") && //
                !fileName.startsWith("._") && //
                !fileName.startsWith(".~"))
        {
            return false;
        }
        // A lone "~" is rejected for files and folders alike.
        if (fileName.equals("~"))
        {
            return false;
        }

        // Example: "a:b?.rpt" is rejected, and the log shows ":?" in the order of
        // INVALID_CHARACTERS.
        List<Character> invalidChars = findInvalidCharacters(fileName);
        if (!invalidChars.isEmpty())
        {
            StringBuilder stringBuilder = new StringBuilder();
            for (Character ch : invalidChars)
            {
                stringBuilder.append(ch.charValue());
            }
            RepositoryServerPlugin.LOGGER.debug("invalid characters " + stringBuilder.toString() + " in file name: " + fileName);
            return false;
        }
        return true;
    }

    /**
     * Find invalid characters in file names.
     *
     * @param fileName
     *            the filename to check
     * @return true if at least one invalid character was used
     */
    public static boolean doesFileNameContainInvalidCharacters( String fileName )
    {
        if (fileName == null)
        {
            throw new IllegalArgumentException("File name can not be null.");
        }
        return !findInvalidCharacters(fileName).isEmpty();
    }

    /**
     * Replace invalid characters in a file name.
     *
     * @param fileName
     *            filename to process
     * @return fileName with replaced characters
     */
    public static String replaceInvalidCharactersInFileName( String fileName )
    {
        if (fileName == null)
        {
            throw new IllegalArgumentException("File name can not be null.");
        }
        List<Character> invalidChars = findInvalidCharacters(fileName);
        if (!invalidChars.isEmpty())
        {
            for (Character invalidCharacter : invalidChars)
            {
                // Each invalid character becomes a space, so the length is kept: "a/b:c" becomes
                // "a b c".
                fileName = fileName.replace(invalidCharacter.charValue(), REPLACEMENT_FOR_INVALID_CHARACTERS);
            }
        }
        return fileName;
    }

    /**
     * Search all invalid characters in string.
     *
     * @param name
     *            to process
     * @return a list of invalid characters
     */
    private static List<Character> findInvalidCharacters( String name )
    {
        List<Character> invalidChars = new ArrayList<>();
        // Each invalid character is listed at most once, in the order of INVALID_CHARACTERS,
        // however often it occurs in the name.
        for (char invalidChar : INVALID_CHARACTERS)
        {
            if (name.indexOf(invalidChar) != -1)
            {
                invalidChars.add(Character.valueOf(invalidChar));
            }
        }
        return invalidChars;
    }

    /**
     * Check path of a directory. The path must end with "/" or "\".
     *
     * @param dirPath
     *            the path to check
     * @return dirPath name with "/" or "\" at the end
     */
    public static String checkDirectoryPath( String dirPath )
    {
        // null passes through. Otherwise "dir" becomes "dir/", while "dir\" is returned unchanged.
        if (dirPath == null)
        {
            return null;
        }
        if (!dirPath.endsWith("/") && !dirPath.endsWith("\\"))
        {
            return dirPath + "/";
        }
        else
        {
            return dirPath;
        }
    }

    /**
     * Extracts a name from the given URI path.
     *
     * @param aURI
     *            the URI to extract the name
     * @return page name extracted from the URI
     */
    public static String getNameFromURI( URI aURI )
    {
        return getNameFromPath(aURI.getPath());
    }

    /**
     * Extracts a name from the given URI path. If path ends with <code>/</code> or <code>\</code>, this is not part of
     * returned name.
     *
     * @param aPath
     *            the path to extract the name
     * @return page name extracted from the path
     */
    public static String getNameFromPath( String aPath )
    {
        String path = aPath;
        // aPath must not be null. Only one trailing separator is removed: "reports/sub/" gives
        // "sub", and "C:\reports\a.rpt" gives "a.rpt".
        if (path.endsWith("/") || path.endsWith("\\"))
        { //remove / from pathes like back/ etc.
            path = path.substring(0, path.length() - 1);
        }
        int slashPos, p;
        // find the last / or \:
        slashPos = path.lastIndexOf("/");
        p = path.lastIndexOf("\\");
        // Whichever separator occurs last wins, so a mixed path like "a\b/c" gives "c".
        p = (slashPos > p) ? slashPos : p;
        if (p != -1)
        { //get the last part of path as the page name:
            return path.substring(p + 1);
        }
        return path;
    }

    /**
     * Throws an {@link AccessDeniedException} if the repository permission is too small.
     *
     * @param folder
     *            the folder to test
     * @param id
     *            the name of the resource to check
     * @param needLevel
     *            the alternative permission level
     */
    public static void checkPermissionLevel( CCFolder folder, String id, int... needLevel )
    {
        int level = folder.getPermission(id);
        boolean hasLevel = false;
        // Any one alternative suffices, but it needs all of its bits. Level 5 passes for needLevel
        // 4 but fails for 6.
        for (int i = 0; i < needLevel.length; i++)
        {
            if ((level & needLevel[i]) == needLevel[i])
            {
                hasLevel = true;
            }
        }
        if (!hasLevel)
        {
            // At least one level must be passed, since the message names needLevel[0]. With none,
            // this line throws ArrayIndexOutOfBoundsException.
            throw createAccessDeniedException(needLevel[0], level);
        }
    }

    /**
     * Check if the two paths overlaps and if this is true who contains who.
     *
     * @param path
     *            the path to check
     * @param otherPath
     *            the other path to check
     * @return true if one of the paths contains the other
     */
    public static boolean isScopesOverlapping( String path, String otherPath )
    {
        Pattern separators = Pattern.compile("[/\\\\]"); // both \ and /
        PathSplitter pathSplitter = new PathSplitter(path, separators);
        PathSplitter otherPathSplitter = new PathSplitter(otherPath, separators);

        // Both paths must be absolute, meaning they start with a separator or have a colon in the
        // first segment.
        if (!pathSplitter.absolute || !otherPathSplitter.absolute)
        {
            throw new IllegalArgumentException(REPOSITORY_MSG.getMsg("error.IAE.path.absolute"));
        }

        // The shorter path is compared segment by segment, case-sensitively, as a prefix of the
        // longer one. "/a/b" overlaps "/a/b/c" but not "/a/bc", and "/" overlaps every absolute
        // path.
        if (pathSplitter.getSegmentCount() > otherPathSplitter.getSegmentCount())
        {
            return pathSplitter.matchesPrefixOf(otherPathSplitter);
        }
        else
        {
            return otherPathSplitter.matchesPrefixOf(pathSplitter);
        }
    }

    /**
     * Returns the segments of the specified path (using regex '\' separators).
     * <p>
     * For example, "target/test-classes" will be split to {"target", "test-classes"}. The startIndex will be 0 and the
     * endIndex will be 1.
     * <p>
     * If the path ends with a trailing separator, it is ignored. So the split of "target/" will be {"target"}.
     * <p>
     * If the path is absolute, meaning beginning with separator or '&lt;id&gt;:' pattern, an exception will be thrown.
     * To ignore this, pass false to second parameter.
     *
     * @param url
     *            the path to parse.
     * @param absoluteException
     *            if an exception should be thrown for an absolute path, meaning beginning with separator string or
     *            '&lt;id&gt;:' pattern .
     * @return returns the segments of the specified path
     */
    public static String[] getPathSegments( String url, boolean absoluteException )
    {
        Pattern separators = Pattern.compile("[/\\\\]"); // both \ and /
        PathSplitter sp = new PathSplitter(url, separators);

        // With absoluteException false, a leading separator is dropped ("/target/" gives
        // {"target"}). A drive segment such as "C:" is kept as the first segment.
        if (absoluteException && sp.absolute)
        {
            throw new IllegalArgumentException(REPOSITORY_MSG.getMsg("error.IAE.path.relative", url));
        }
        return sp.getSegments();
    }

    /**
     * Check if folder with path has got the permission level.
     *
     * @param folder
     *            the folder to test
     * @param relativPath
     *            the relative path
     * @param permissionLevel
     *            the permission level
     * @param exception
     *            true to use {@link AccessDeniedException}
     * @return true if folder with path has got the permission level
     */
    public static boolean isPermissionsGranted( CCFolder folder, String relativPath, int permissionLevel, boolean exception )
    {
        if (folder == null)
        {
            // The exception is built only so that it is logged with its stack trace. It is never
            // thrown, and the method returns false either way.
            if (exception)
            {
                try
                {
                    throw new IllegalArgumentException(REPOSITORY_MSG.getMsg("error.IAE.folder.null"));
                }
                catch (IllegalArgumentException e)
                {
                    LOGGER.error(e);
                }
            }
            else
            {
                LOGGER.error(REPOSITORY_MSG.getMsg("error.IAE.folder.null"));
            }
            return false;
        }

        int filePermission = folder.getPermission(relativPath);

        // All requested bits must be present: permission 4 against level 6 is denied.
        if ((filePermission & permissionLevel) != permissionLevel)
        {
            if (exception)
            {
                try
                {
                    throw createAccessDeniedException(permissionLevel, filePermission);
                }
                catch (AccessDeniedException e)
                {
                    LOGGER.error(e);
                }
            }
            else
            {
                LOGGER.error(REPOSITORY_MSG.getMsg("error.cclog.util.accessdenied", describeAccessLevel(permissionLevel), describeAccessLevel(filePermission)));
            }
            return false;
        }
        return true;
    }

    /**
     * @param permissionLevel
     *            the required permission level
     * @param filePermission
     *            the permission level that was present
     * @return new {@link AccessDeniedException}
     */
    @Nonnull
    private static AccessDeniedException createAccessDeniedException( int permissionLevel, int filePermission )
    {
        return new AccessDeniedException("Required level: "
            + FilePermissions.getStringRepresentation(permissionLevel).trim() + ", had level: "
            + FilePermissions.getStringRepresentation(filePermission).trim());
    }

    /**
     * Lists bits 2, 4 and 1 in the order Write, Read, Execute. 6 gives " Write  Read " and 0 gives
     * " None ".
     */
    private static String describeAccessLevel( int level )
    {
        StringBuilder sb = new StringBuilder();
        if ((level & 2) == 2)
        {
            sb.append(" Write ");
        }
        if ((level & 4) == 4)
        {
            sb.append(" Read ");
        }
        if ((level & 1) == 1)
        {
            sb.append(" Execute ");
        }
        if (sb.length() == 0)
        {
            sb.append(" None ");
        }
        return sb.toString();
    }

    /**
     * Splits a trimmed path on both / and \. Blank segments count only between the first and last
     * non-blank ones, so "a//b" yields {"a", "", "b"}.
     */
    private static class PathSplitter
    {
        /** all segments in path */
        private String[] segments;

        /** true if the path is absolute */
        private boolean absolute;

        /** index of first segment */
        private int firstIndex = -1;

        /** index of last segment */
        private int lastIndex = -1;

        PathSplitter( String path, Pattern separatorPattern )
        {
            path = path.trim();
            // String.split drops trailing empty strings, so a trailing separator adds no segment,
            // and "/" splits into no segments at all.
            segments = separatorPattern.split(path);

            for (int i = 0; i < segments.length; i++)
            {
                String s = segments[i].trim();
                if (s.length() != 0)
                {
                    if (firstIndex == -1)
                    {
                        firstIndex = i;
                    }
                    lastIndex = i;
                }
            }

            // if there is a : in the first segment, it is absolute.
            // on linux there is no : in a path so we have to check for the first /
            if (firstIndex <= 0 && (firstIndex != 0 || !segments[0].contains(":")))
            {
                // Reached when the first segment is non-blank without a colon, or when no segment
                // is non-blank. Only a path made of a single separator is then absolute; "a/b" and
                // "" are relative.
                String regex = separatorPattern.pattern();
                absolute = path.length() > 0 && path.matches(regex);
            }
            else
            {
                // A blank first segment means a leading separator ("/a" has firstIndex 1). A colon
                // in the first segment marks a prefix such as "C:".
                absolute = true;
            }
        }

        private int getSegmentCount()
        {
            int segmentCount = 0;
            if (lastIndex != -1)
            {
                // Example: "/a/b" has firstIndex 1 and lastIndex 2, giving 2 segments. No
                // non-blank segment gives 0.
                segmentCount = lastIndex - firstIndex + 1;
            }
            return segmentCount;
        }

        /**
         * Checks if the segments of this path start with all segments of p.
         */
        private boolean matchesPrefixOf( PathSplitter p )
        {
            // p must not have more segments than this path, or the index runs past segments;
            // isScopesOverlapping ensures this. Segments are compared untrimmed.
            int segmentCount = p.getSegmentCount();
            for (int i = 0; i < segmentCount; i++)
            {
                int t = firstIndex + i;
                int o = p.firstIndex + i;
                if (!segments[t].equals(p.segments[o]))
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * @return array of relevant segments
         */
        private String[] getSegments()
        {
            int segmentCount = getSegmentCount();
            String[] pathSegments = new String[segmentCount];
            for (int i = 0; i < segmentCount; i++)
            {
                int o = firstIndex + i;
                pathSegments[i] = segments[o];
            }
            return pathSegments;
        }
    }

    /**
     * Checks if the destination folder resided in the tree under the source folder
     *
     * @param srcFolder
     *            CCFolder potential parent folder
     * @param destFolder
     *            CCFolder folder to check if it is a child CCFolder folder
     * @return in the event of error, we return true
     */
    public static boolean checkTargetInParentFolder( CCFolder srcFolder, CCElement destFolder )
    {
        if (srcFolder == null || destFolder == null)
        {
            // Null arguments log an error and return true.
            RepositoryServerPlugin.LOGGER.error(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("error.cclog.util.copy.impl"));
            return true;
        }

        // Two root folders count as nested only when their locations are equal.
        if (srcFolder.getParent() == null && destFolder.getParent() == null)
        {
            return srcFolder.getLocation().getPath().equals(destFolder.getLocation().getPath());
        }
        String pParentLocPath = srcFolder.getLocation().getPath();
        CCElement tempFolder = destFolder;
        // Walks up from the destination. Reaching the source folder or a not yet existing folder
        // returns true.
        while (tempFolder != null)
        {
            // If the temp folder does not exist it can also be created directly
            // so its safe...
            if (!tempFolder.exists())
            {
                return true;
            }
            String tempLocPath = tempFolder.getLocation().getPath();
            if (pParentLocPath.equals(tempLocPath))
            {
                return true;
            }
            tempFolder = tempFolder.getParent();
        }
        // no match in the parents of the destination
        return !(srcFolder.exists() && !srcFolder.isRootOfSomeRepository());
    }

}
