/*
 * Maps a request path onto the active repository and serves it. Multipart or PUT uploads create
 * files, and any missing folders on the way. A DELETE request removes the addressed element. Any
 * other request returns a JSON entry for a resource or a listing for a folder. serve first checks
 * for an active repository and the browser permission, then rebuilds the path tokens and tries
 * handleUpload. If that does not handle the request, it looks the path up and passes the element
 * to applyForceDelete and the JSON writers. Failures are raised as ClientMessageException with
 * localized messages, often after the response is marked forbidden.
 */
package com.inet.repository.webapi;

import com.inet.http.ClientMessageException;
import com.inet.lib.util.StringFunctions;
import com.inet.permissions.AccessDeniedException;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.webapi.api.PathTokenizer;
import com.inet.plugin.webapi.api.ResponseWriter;
import com.inet.plugin.webapi.api.handler.RequestHandler;
import com.inet.repository.CCElement;
import com.inet.repository.CCFolder;
import com.inet.repository.CCResource;
import com.inet.repository.Repository;
import com.inet.repository.RepositoryManager;
import com.inet.repository.RepositoryServerPlugin;
import com.inet.usersandgroups.api.user.UserManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * The single token name "path" passed to the superclass is the token that handle receives as
 * folder. The remaining segments arrive in the unused token list.
 */
public class RepositoryWebApiHandler extends RequestHandler.WithCurrentPathToken<Void, Void, String> {
    public RepositoryWebApiHandler() {
        super(new String[]{"path"});
    }

    @Override
    public String getHelpPageKey() {
        return "webapi.repository.path";
    }

    public String nullToEmpty(String folder) {
        return folder == null ? "" : folder;
    }

    /**
     * Returns null on every path as the Void result. The response body is written directly through
     * ResponseWriter.
     */
    public Void serve(HttpServletRequest req,
                         HttpServletResponse resp,
                         @Nullable Void target,
                         @Nullable String folder,
                         List<String> unusedPathTokens,
                         boolean dryRun) throws IOException {
        // Without an active repository the request fails before the permission check or any path
        // handling.
        Repository repository = RepositoryManager.getInstance().getActiveRepository();
        if (repository == null) {
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repositoryDisabled"), true);
        }

        // The same permission the extension declares is checked here against the current user
        // account.
        Permission permission = RepositoryServerPlugin.MODULE_REPOSITORYBROWSER;
        if (!SystemPermissionChecker.hasAnyPermission(UserManager.getInstance().getCurrentUserAccount(),
                                                      permission)) {
            throw new AccessDeniedException(permission);
        }

        // The current token is put back in front of the others and empty tokens are dropped, so a
        // request to the root ends with an empty list. For example, folder "" and tokens [a, b]
        // give [a, b].
        List<String> unusedPathTokensCopy = new ArrayList<>(unusedPathTokens);
        unusedPathTokensCopy.add(0, folder);
        unusedPathTokensCopy.removeIf(StringFunctions::isEmpty);

        // PathTokenizer changes unused tokens due filenames can contain slashes
        List<String> tokens = PathTokenizer.originalTokensFor(req.getPathInfo(), unusedPathTokensCopy);

        // Upload is tried first. The lookup, listing and delete below run only if handleUpload
        // returns false or throws a ServletException, which is only logged at debug level. An
        // IOException of a failed upload goes to the caller.
        try {
            // handleUpload gets a copy because its PUT branch and createFolderPath remove entries,
            // and the lookup below still needs the full token list.
            if (handleUpload(repository,
                             new ArrayList<>(tokens),
                             req,
                             resp,
                             dryRun)) {
                return null;
            }
        } catch (ServletException e) {
            RepositoryServerPlugin.LOGGER.debug(e);
        }

        CCElement element;

        // Tokens [docs, a.txt] give "/docs/a.txt". An empty list gives "/".
        String relativPath = "/" + String.join("/", tokens);
        try {
            element = repository.getResource(relativPath);
        } catch (AccessDeniedException e) {
            ResponseWriter.forbidden(resp);
            String errorMessage = e.getMessage();
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.error.resource.noAccess", relativPath,
                                                                                          errorMessage.length(), errorMessage), true);
        }

        // When no resource matches, an empty path falls back to the repository root and any other
        // path to a folder lookup.
        if (element == null && tokens.size() == 0) {
            element = repository.getRoot();
        } else if (element == null) {
            element = repository.getFolder(relativPath);
        }

        if (element == null) {
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.error.resource.notexist", relativPath),
                                             true);
        }

        // A dry run deletes nothing. Otherwise a DELETE request removes the element here, and a
        // force parameter on any other method is refused. After a successful delete, the element's
        // entry is still written below.
        if (!dryRun) {
            applyForceDelete(req, resp, element, false);
        }
        if (element instanceof CCResource) {
            ResponseWriter.json(resp, RepositoryWebApiEntry.from((CCResource)element));
        } else if (element instanceof CCFolder) {
            writeFolderListing(resp, (CCFolder)element);
        } else {
            throw new ClientMessageException("Unsupported CCElement type.", true);
        }
        return null;
    }

    @Override
    public boolean shouldSendJsonResponse() {
        // serve writes its own JSON through ResponseWriter, so the framework is told not to send a
        // JSON response itself.
        return false;
    }

    /**
     * Deletes the CCElement when
     * <br/>- the request parameter "force" is set and check is true, or
     * <br/>- the request is a DELETE request and check is false.
     * <br/>Otherwise a set "force" parameter is rejected.
     * 
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     * @param element to delete
     * @param check whether the "force" request parameter decides the deletion
     */
    private void applyForceDelete(HttpServletRequest req, HttpServletResponse resp, CCElement element, boolean check) {
        if (element == null) {
            return;
        }

        // Only the parameter's presence counts, so "force=false" also sets the flag.
        boolean boolForceDelete = req.getParameter("force") != null;

        // && binds tighter than ||. With check true only force decides, and with check false only
        // a DELETE method decides.
        boolean shallDelete = boolForceDelete && check ||
                              "delete".equalsIgnoreCase(req.getMethod()) && !check;

        if (shallDelete) {
            boolean delete = false;
            String exceptionMessage = "";
            try {
                // Only folders receive the force flag in their delete call; resources are deleted
                // without it.
                if (element instanceof CCFolder) {
                    delete = ((CCFolder)element).delete(boolForceDelete);
                } else {
                    delete = element.delete();
                }
            } catch (AccessDeniedException e) {
                // A denied delete ends in the same failure as a false return, and its message goes
                // into the error text.
                exceptionMessage = e.getMessage();
            }
            
            if (!delete) {
                ResponseWriter.forbidden(resp);
                throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.canNotDelete", element.getRelativePath(),
                                                                                              exceptionMessage.length(), exceptionMessage), true);
            }
        } else if (boolForceDelete) {
            // A force parameter on a request that deletes nothing here, such as a GET with ?force,
            // is refused rather than ignored.
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.error.forceDeleteRequested"), true);
        }
    }

    private void writeFolderListing(HttpServletResponse resp, CCFolder cc) throws IOException {
        // Subfolders are listed before resources, each group in the order the folder returns it.
        List<RepositoryWebApiEntry> writableEntries = new ArrayList<>();
        for (CCFolder folder : cc.getFolders()) {
            writableEntries.add(RepositoryWebApiEntry.from(folder));
        }
        for (CCResource resource : cc.getResources()) {
            writableEntries.add(RepositoryWebApiEntry.from(resource));
        }

        ResponseWriter.json(resp, writableEntries);
    }

    /**
     * @param repository on which is operated.
     * @param tokens     from path identifying one ccElement to upload or to create a folder.
     * @param req        HttpServletRequest
     * @param resp       HttpServletResponse
     * @return false, if this method can not handle the request to operate.
     * @throws IOException      on error
     * @throws ServletException on error
     */
    @SuppressFBWarnings(value = "SERVLET_CONTENT_TYPE", justification = "check for multipart messages from client")
    private boolean handleUpload(Repository repository,
                                 List<String> tokens,
                                 HttpServletRequest req,
                                 HttpServletResponse resp,
                                 boolean dryRun) throws IOException, ServletException {
        // If isMethodAllowedForData rejects the request, serve goes on with lookup, delete and
        // listing.
        if (!isMethodAllowedForData(req)) {
            return false;
        }

        String contentType = req.getContentType();
        // A multipart body needs at least one part. Otherwise a PUT falls through to the raw-body
        // branch, and any other method returns false.
        if (contentType != null && contentType.toLowerCase().contains("multipart") && req.getParts().size() != 0) {
            // In the multipart case every token names the target folder, created as needed, and
            // each part's submitted file name becomes a resource inside it.
            CCFolder cc = getOrCreateFolder(repository, tokens, resp);

            ArrayList<RepositoryWebApiEntry> writableEntries = new ArrayList<>();
            boolean uploaded = false;

            for (Part part : req.getParts()) {
                String filename = part.getSubmittedFileName();
                // A part without a file name aborts the request. Resources created from earlier
                // parts are not removed here.
                if (filename == null || filename.isEmpty()) {
                    throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.noFileName"), true);
                }

                try (InputStream is = part.getInputStream()) {
                    // The entries of all parts are written as one list below.
                    writableEntries.add(uploadStream(req, resp, dryRun, filename, cc, is));
                }
                uploaded = true;
            }
            ResponseWriter.json(resp, writableEntries);
            return uploaded;
        } else if ("PUT".equalsIgnoreCase(req.getMethod())) {
            if (tokens.isEmpty()) {
                throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.put.noFileName"), true);
            }

            String filename = tokens.remove(tokens.size() - 1);

            CCFolder cc = getOrCreateFolder(repository, tokens, resp);
            try (ServletInputStream is = req.getInputStream()) {
                // The single entry is wrapped in a list so that both upload forms answer with a
                // JSON array.
                ResponseWriter.json(resp, Arrays.asList(uploadStream(req, resp, dryRun, filename, cc, is)));
            }
            return true;
        }
        return false;
    }

    private RepositoryWebApiEntry uploadStream(HttpServletRequest req,
                              HttpServletResponse resp,
                              boolean dryRun,
                              String filename,
                              CCFolder cc,
                              InputStream stream) throws IOException, ClientMessageException {
        // An access denial while creating or writing marks the response forbidden and reports the
        // full target path, folder plus file name.
        try {
            CCResource resource = createUploadResource(req, resp, dryRun, cc, filename, stream);
            return RepositoryWebApiEntry.from(resource);
        } catch (AccessDeniedException e) {
            ResponseWriter.forbidden(resp);
            String errorMessage = e.getMessage();
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.canNotCreate",
                                                                                          cc.getRelativePath() + "/" + filename,
                                                                                          errorMessage.length(), errorMessage), true);
        }
    }

    private CCFolder getOrCreateFolder(Repository repository,
                                       List<String> tokens,
                                       HttpServletResponse resp) throws ClientMessageException {
        CCFolder cc;
        try {
            // createFolderPath consumes the list it is given, so the tokens are not reused after
            // this call.
            cc = createFolderPath(repository, tokens);
        } catch (AccessDeniedException e) {
            ResponseWriter.forbidden(resp);
            String errorMessage = e.getMessage();
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.canNotCreateFolder",
                                                                                          "/" + String.join("/", tokens),
                                                                                          errorMessage.length(), errorMessage), true);
        }
        return cc;
    }

    /**
     * Walks from the root one segment at a time, reusing an existing subfolder or creating a
     * missing one, and empties the token list as it goes. An empty list returns the root. path
     * collects the segments walked so far: if "b" in [a, b, c] cannot be created, the error names
     * "/a/b".
     */
    private CCFolder createFolderPath(Repository repository, List<String> tokens) {
        CCFolder parent = repository.getRoot();
        String path = "";
        while (!tokens.isEmpty()) {
            String token = tokens.remove(0);
            CCFolder nextFolder = parent.getFolder(token);
            if (nextFolder == null) {
                nextFolder = parent.createFolder(token);
            }
            parent = nextFolder;
            path += "/" + token;
            if (parent == null) {
                break;
            }
        }
        if (parent != null) {
            return parent;
        } else {
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.canNotCreateFolder",
                                                                                          path), true);
        }
    }

    private CCResource createUploadResource(HttpServletRequest req,
                                            HttpServletResponse resp,
                                            boolean dryRun,
                                            CCFolder cc,
                                            String filename,
                                            InputStream stream) throws IOException {
        // In a dry run the existing resource, possibly null, is returned without deleting,
        // creating or writing anything.
        CCResource res = cc.getResource(filename);
        if (dryRun) {
            return res;
        }

        // With force, an existing resource is deleted first so it can be replaced. Without force
        // nothing is deleted, and the existence check below rejects the upload.
        applyForceDelete(req, resp, res, true);

        if (res != null && res.exists()) {
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.fileExists",
                                                                                          res.getRelativePath()), true);
        }

        res = cc.createResource(filename);
        if (res == null) {
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.canNotCreate",
                                                                                          cc.getRelativePath() + "/" + filename), true);
        }

        // Creation can succeed while writing is not permitted, and that case is reported before
        // the stream is read.
        if (!res.isWritable()) {
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.fileNotWritable",
                                                                                          res.getRelativePath()), true);
        }

        // an empty upload reports false on some stores although it is written
        if (!res.setData(stream) && !res.exists()) {
            throw new ClientMessageException(RepositoryServerPlugin.REPOSITORY_MSG.getMsg("repository.webapi.upload.canNotCreate",
                                                                                          res.getRelativePath(), 0, ""), true);
        }
        return res;
    }

    @Override
    public Object handle(HttpServletRequest req,
                         HttpServletResponse resp,
                         @Nullable Object target,
                         @Nullable Object folder,
                         List unusedPathTokens,
                         boolean dryRun) throws IOException {
        // folder is expected to be the String that typeFor produced, and target is unused by
        // serve.
        return serve(req, resp, (Void)target, (String)folder, unusedPathTokens, dryRun);
    }

    @Override
    public Object typeFor(String value) {
        // A null path token becomes "" so that serve's empty-token filter drops it like any other
        // empty segment.
        return nullToEmpty(value);
    }
}
