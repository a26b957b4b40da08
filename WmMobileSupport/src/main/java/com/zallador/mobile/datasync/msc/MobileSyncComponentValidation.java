/*
 * Checks a mobile sync component's settings against the live server namespace and throws a
 * MobileServerException with a message code at the first problem; a bad alias throws a
 * ValidationException instead. validateMobileSyncComponent runs the checks in a fixed order: the
 * alias, then that both services and the doc type exist with the right node kinds, then the
 * services' specifications, then the row identifiers and filter keys against the doc type's
 * fields. The later steps look nodes up without null checks and rely on the earlier existence
 * step. Row identifiers and filter are cleaned by removeEmpty and written back to the component,
 * so validation changes it. Separate public helpers turn conflict-rule and state strings into enum
 * values.
 */
package com.zallador.mobile.datasync.msc;

import com.zallador.mobile.datasync.DataSyncConstants;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;

import java.util.HashSet;
import java.util.Set;

import wm.mobile.datasync.exceptions.MobileServerException;
import wm.mobile.datasync.logging.IMobileDataSyncLogger;

/**
 * Holds only static checks and no state; implementing MobileSyncConstants lets it use names such
 * as MSC_ALIAS and SPECIAL_CHAR_LIST without qualifying them.
 */
public class MobileSyncComponentValidation
        implements MobileSyncConstants {

    /**
     * This method to validate the Mobile Sync Component
     *
     * @param msc - {@link MobileSyncComponent}
     * @throws MobileServerException
     * @throws ValidationException
     */
    public static void validateMobileSyncComponent(
            MobileSyncComponent msc)
            throws MobileServerException, ValidationException {
        // 1. Validate MSC Alias.
        validateMscAlias(MSC_ALIAS, msc.getMscAlias());
        // 2. Validate Mobile Sync Params
        validateMobileSyncParams(msc);
        // 3. Validate download and upload services
        validateServiceSpecs(msc);
        // 4. Validate row identifiers.
        validateRowIdentifiers(msc);
        // 5. Validate filter.
        validateFilter(msc);
    }

    /**
     * Cleans the comma list of row identifiers and writes it back to the component. It then
     * requires each entry to be distinct and to name a single-valued field of the doc type that is
     * not a record. An empty list passes, because splitting "" yields one empty entry, which the
     * loop skips.
     */
    private static void validateRowIdentifiers(MobileSyncComponent msc)
            throws MobileServerException {
        NSName docName = createAndValidateNSName(msc.getDocType());
        // No null check is needed here because validateMobileSyncParams, which runs earlier, has
        // already required this name to resolve to a record.
        NSNode docNode = Namespace.current().getNode(docName);
        // The list is stored in its cleaned form before it is split, e.g. "id, code," is stored as
        // "id,code".
        msc.setRowIdentifiers(removeEmpty(msc.getRowIdentifiers()));
        String[] rowIdentifiers = msc.getRowIdentifiers().split(",");
        // This runs after removeEmpty, so entries are compared trimmed and without bracket
        // indexes; "a[0],a" becomes "a,a" and is rejected.
        boolean isDuplicate = checkDuplicate(rowIdentifiers);
        if (isDuplicate) {
            throw new MobileServerException(
                    MobileSyncComponentValidation.class,
                    "0701.150");
        }
        if (docNode.getNodeTypeObj().equals(NSRecord.TYPE)) {
            NSRecord docRecord = (NSRecord) docNode;
            for (String rowIdentifier : rowIdentifiers) {
                NSField identifier = null;
                if ((rowIdentifier == null)
                        || (rowIdentifier.trim().equals(""))) {
                    continue;
                }
                rowIdentifier = rowIdentifier.trim();
                identifier = docRecord.find(rowIdentifier, null, true, true,
                        true);
                // A missing field reports both the entry and the doc type. A field that is a
                // record or has any dimension is refused, since an identifier must be one scalar
                // value.
                if (identifier == null) {
                    throw new MobileServerException(
                            MobileSyncComponentValidation.class,
                            "0701.041",
                            new Object[]{rowIdentifier, docName.getFullName()});
                } else if ((NSField.isRecordType(identifier.getType()))
                        || (identifier.getDimensions() != 0)) {
                    throw new MobileServerException(
                            MobileSyncComponentValidation.class,
                            "0701.042",
                            new Object[]{rowIdentifier});
                }
            }
        } else {
            throw new MobileServerException(
                    MobileSyncComponentValidation.class,
                    "0701.043",
                    new Object[]{msc.getDocType()});
        }
    }

    /**
     * Applies the same cleaning and duplicate rule as the row identifiers, but to filter keys,
     * which may be slash paths into nested records; each key must end at a field that is not a
     * record. Because this method is public, it expects the component's doc type to already
     * resolve to a node.
     */
    public static void validateFilter(MobileSyncComponent msc)
            throws MobileServerException {
        NSName docName = createAndValidateNSName(msc.getDocType());
        NSNode docNode = Namespace.current().getNode(docName);
        msc.setFilter(removeEmpty(msc.getFilter()));
        String[] filterKeys = msc.getFilter().split(",");
        boolean isDuplicate = checkDuplicate( filterKeys);
        if (isDuplicate) {
            throw new MobileServerException(
                    MobileSyncComponentValidation.class,
                    DataSyncConstants.LOG_FILTER_INVALID_DUPLICATES);
        }
        NSRecord tempDoc;
        if (docNode.getNodeTypeObj().equals(NSRecord.TYPE)) {
            NSRecord docRecord = (NSRecord) docNode;

            for (String filterKey : filterKeys) {
                // A fresh copy is made for each key, so fields removed while searching one key
                // never hide fields from the next, and docRecord itself stays whole.
                tempDoc = (NSRecord) docRecord.clone();
                if ((filterKey == null) || (filterKey.trim().equals(""))) {
                    continue;
                }
                filterKey = filterKey.trim();
                WmPathItem[] pathItems = WmPathInfo.parsePath(filterKey);
                boolean foundOnlyRecord = false;
                // Only the last path item keeps the type parsed from the key. Each earlier item,
                // e.g. "addr" in "addr/zip", has its type set to -1 before the lookup.
                if (pathItems.length > 1) {
                    for (int i = 0; i < pathItems.length - 1; i++) {
                        pathItems[i].setType(-1);
                    }
                }
                NSField nsField = NSRecordWmPathProcessor.get(docRecord,
                        pathItems, true);
                // If a one-part key first matches a record, that record is dropped from the copy
                // and the lookup repeats, so a field of the same name that is not a record is
                // still found. foundOnlyRecord records that only records carried the name.
                if (pathItems.length == 1) {
                    while ((nsField != null)
                            && (NSField.isRecordType(nsField.getType()))) {
                        foundOnlyRecord = true;
                        tempDoc.removeField(nsField);
                        nsField = NSRecordWmPathProcessor.get(tempDoc,
                                pathItems);
                    }
                }
                // There are three failures. No field at all gives LOG_FILTER_INVALID_DOCTYPE with
                // the doc name. Only records under that name, or a multi-part path ending at a
                // record, gives LOG_FILTER_INVALID_STRING.
                if ((nsField == null) && (!foundOnlyRecord)) {
                    throw new MobileServerException(
                            MobileSyncComponentValidation.class,
                            DataSyncConstants.LOG_FILTER_INVALID_DOCTYPE,
                            new Object[]
                                    {filterKey, docName.getFullName()});
                } else if ((nsField == null) && (foundOnlyRecord)) {
                    throw new MobileServerException(
                            MobileSyncComponentValidation.class,
                            DataSyncConstants.LOG_FILTER_INVALID_STRING,
                            new Object[]
                                    {filterKey});
                } else if (NSField.isRecordType(nsField.getType())) {
                    throw new MobileServerException(
                            MobileSyncComponentValidation.class,
                            DataSyncConstants.LOG_FILTER_INVALID_STRING,
                            new Object[]
                                    {filterKey});
                }
            }
        } else {
            throw new MobileServerException(
                    MobileSyncComponentValidation.class,
                    "0701.043",
                    new Object[]{msc.getDocType()});
        }
    }

    /**
     * Reports whether any value occurs twice and stops at the first repeat. The comparison is
     * exact, so values that differ only in case count as distinct.
     */
    private static boolean checkDuplicate(String[] listOfValues) {
        Set<String> uniqueValues = new HashSet<String>();
        for (String value : listOfValues) {
            if (!uniqueValues.add(value)) {
                return true;
            }
        }
        return false;
    }

    // Strips leading/trailing separators, empty entries and bracketed
    // index parts from a comma separated list.
    private static String removeEmpty(final String value) {
        String s = value;

        // remove , from front of s.
        if (s.startsWith(",")) {
            s = s.replaceFirst(",", "");
        }

        // remove , from end of s.
        if (s.endsWith(",")) {
            s = s.substring(0, s.length() - 1);
        }

        // remove / from front of s.
        if (s.startsWith("/")) {
            s = s.replaceFirst("/", "");
        }

        // remove / from end of s.
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }

        // Worked example: ",a[0]/b, ,c," loses its outer commas and becomes "a[0]/b, ,c". That
        // splits into three tokens; the blank one is dropped, "[0]" is cut, and the result is
        // "a/b,c".
        String[] tokens = s.split(",");
        // The single-token path returns its entry untrimmed; both callers trim each entry
        // themselves later.
        if (tokens.length == 1) {
            String s1 = tokens[0];
            boolean exit = false;
            // Removes the text from the first '[' to the first ']' and repeats until no pair
            // remains. replace removes every copy of that text at once, so "x[1]/y[1]" loses both
            // in one pass. The exit flag lets the loop test once more and then leave when no pair
            // is left.
            while ((s1.indexOf('[') != -1 && s1.indexOf(']') != -1) || !exit) {

                int start = s1.indexOf('[');
                int end = s1.indexOf(']');
                if (start == -1 || end == -1) {
                    exit = true;
                    continue;
                }
                String sub = s1.substring(start, end + 1);

                s1 = s1.replace(sub, "");
            }
            return s1;
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].trim().length() > 0) {
                String s1 = tokens[i];
                boolean exit = false;
                while ((s1.indexOf('[') != -1 && s1.indexOf(']') != -1) || !exit) {

                    int start = s1.indexOf('[');
                    int end = s1.indexOf(']');
                    if (start == -1 || end == -1) {
                        exit = true;
                        continue;
                    }
                    String sub = s1.substring(start, end + 1);

                    s1 = s1.replace(sub, "");
                }
                // A comma goes before each kept token at a position other than the first. Blank
                // tokens add nothing, so "a, ,c" yields "a,c".
                if (i != 0) {
                    buf.append(",");

                }
                buf.append(s1.trim());
            }
        }
        return buf.toString();
    }

    /**
     * Looks up the upload and download service nodes and checks that each declares its matching
     * sync specification. It relies on validateMobileSyncParams having already confirmed that both
     * services exist.
     */
    private static void validateServiceSpecs(MobileSyncComponent msc)
            throws MobileServerException {
        NSName downloadService = createAndValidateNSName(msc.getDownloadService());
        NSName uploadService = createAndValidateNSName(msc.getUploadService());
        NSNode downloadSvcNode = Namespace.current().getNode(downloadService);
        NSNode uploadSvcNode = Namespace.current().getNode(uploadService);

        validateDownloadService(downloadSvcNode);
        validateUploadService(uploadSvcNode);
    }

    /**
     * A service passes only if its specification is exactly uploadSpec. A node that is not a
     * service gives 0701.032, the same code the download check uses.
     */
    private static void validateUploadService(NSNode uploadSvcNode)
            throws MobileServerException {
        if (uploadSvcNode.getNodeTypeObj().equals(NSService.TYPE)) {
            NSService uploadeSvc = (NSService) uploadSvcNode;
            NSName uploadSpec = NSName.create(
                    "wm.mobile.datasync.specs:uploadSpec");
            if (!checkServiceSpec(uploadeSvc, uploadSpec)) {
                throw new MobileServerException(
                        MobileSyncComponentValidation.class,
                        "0701.030",
                        new Object[]{uploadSvcNode.getNSName().getFullName(),
                                "wm.mobile.datasync.specs:uploadSpec"});
            }
        } else {
            throw new MobileServerException(
                    MobileSyncComponentValidation.class,
                    "0701.032",
                    new Object[]{uploadSvcNode.getNSName().getFullName()});
        }
    }

    /**
     * Mirrors the upload check: the specification must be exactly downloadSpec, and a mismatch is
     * reported as 0701.031.
     */
    private static void validateDownloadService(NSNode downloadSvcNode)
            throws MobileServerException {
        if (downloadSvcNode.getNodeTypeObj().equals(NSService.TYPE)) {
            NSService downloadeSvc = (NSService) downloadSvcNode;
            NSName downloadSpec = NSName.create(
                    "wm.mobile.datasync.specs:downloadSpec");
            if (!checkServiceSpec(downloadeSvc, downloadSpec)) {
                throw new MobileServerException(
                        MobileSyncComponentValidation.class,
                        "0701.031",
                        new Object[]{downloadSvcNode.getNSName().getFullName(),
                                "wm.mobile.datasync.specs:downloadSpec"});
            }
        } else {
            throw new MobileServerException(
                    MobileSyncComponentValidation.class,
                    "0701.032",
                    new Object[]{downloadSvcNode.getNSName().getFullName()});
        }
    }

    /**
     * Compares full names, so a service with no specification, or with any other specification,
     * fails.
     */
    private static boolean checkServiceSpec(NSService svc, NSName spec) {
        NSName specName = svc.getSpecification();
        if ((specName != null) && (spec != null)) {
            if (specName.getFullName().equals(spec.getFullName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves all three configured names. The two services must be service nodes and the doc type
     * must be a record node, each failure with its own message code. Later steps depend on this
     * when they skip null checks.
     */
    private static void validateMobileSyncParams(MobileSyncComponent msc)
            throws MobileServerException {
        NSName downloadService = createAndValidateNSName(msc.getDownloadService());
        NSName uploadService = createAndValidateNSName(msc.getUploadService());
        NSName docName = createAndValidateNSName(msc.getDocType());
        validateNSNode(downloadService,
                "0701.004",
                NSService.TYPE);
        validateNSNode(uploadService,
                "0701.003",
                NSService.TYPE);
        validateNSNode(docName,
                "0701.005",
                NSRecord.TYPE);
    }

    /**
     * Fails both when the name resolves to nothing and when it resolves to the wrong kind of node.
     * The error is written to the core logger before it is thrown.
     */
    private static void validateNSNode(NSName nsName, String errorCode,
                                       NSType nsType)
            throws MobileServerException {
        NSNode node = Namespace.current().getNode(nsName);
        if ((node != null) && (node.getNodeTypeObj().equals(nsType))) {
            return;
        } else {
            IMobileDataSyncLogger.coreLogger.error(errorCode,
                    new Object[]{nsName.getFullName()});
            throw new MobileServerException(
                    MobileSyncComponentValidation.class, errorCode,
                    new Object[]{nsName.getFullName()});
        }
    }

    /**
     * This method to validate the Mobile Sync Component Alias.
     *
     * @param paramKey - parameter key i.e. String type.
     * @param aliasName - name of the mobile sync component alias.
     * @throws ValidationException
     */
    private static void validateMscAlias(String paramKey, String aliasName)
            throws ValidationException {
        // The checks run in order: null or empty, then any character in the regex alternation,
        // then a limit of 255. SPECIAL_CHAR_LIST spells out the same characters for the error
        // message.
        ValidationsUtil.validateForNullAndEmpty(paramKey, aliasName);
        String regExp = " |\\?|\\~|`|\\!|#|\\$|\\%|\\^|\\&|\\*|\\(|\\)|\\-|\\+|=|\\{|\\}|\\||\\[|\\]|\\\\|:|\"|;|'|\\<|\\>|,|/";
        ValidationsUtil.validateForSpecialChars(paramKey, aliasName, regExp,
                SPECIAL_CHAR_LIST);
        ValidationsUtil.validateForLength(paramKey, aliasName, 255);
    }

    /**
     * This method to get the conflict Resolution rule from a String.
     *
     * @param conflictRuleString - conflict Resolution String, i.e. either
     * Client wins or Server wins.
     * @return {@link StandardConflictResolutions}
     */
    public static StandardConflictResolutions validatenGetConflictRule(
            String conflictRuleString)
            throws MobileServerException {
        // Matches the display names without regard to case, e.g. "server WINS" gives SERVERWINS.
        // Only the standard rules are accepted, so "Client wins Simple" is rejected with 0701.014.
        StandardConflictResolutions conflictRule = null;
        if (conflictRuleString.equalsIgnoreCase(
                StandardConflictResolutions.CLIENTWINS.getName())) {
            conflictRule = StandardConflictResolutions.CLIENTWINS;
        } else if (conflictRuleString.equalsIgnoreCase(
                StandardConflictResolutions.SERVERWINS.getName())) {
            conflictRule = StandardConflictResolutions.SERVERWINS;
        } else {
            throw new MobileServerException(MobileSyncComponentValidation.class,
                    "0701.014",
                    new Object[]{conflictRuleString});
        }
        return conflictRule;
    }

    /**
     * This method to get the Mobile Sync Component state.
     * <br/> Valid States are Enabled, Disabled and Suspended.
     * <br/>
     * <b>Note:</b> Suspended state can be applied if <b>Enabled Store Business
     * Data</b>
     *
     * @param storeBusinessData - flag to check Enabled Store business data
     * status.
     * @param mscStateStr - Mobile Sync component state String, i.e. either
     * Enabled, Disabled or Suspended.
     * @return {@link MobileSyncComponentStates}
     */
    public static MobileSyncComponentStates validatenMscState(
            boolean storeBusinessData, String mscStateStr)
            throws MobileServerException {
        // A "Suspended" string with storeBusinessData false falls through to the Disabled test,
        // fails it and throws 0701.033. So ("suspended", true) gives SUSPENDED, but ("suspended",
        // false) is an error.
        MobileSyncComponentStates mscState = null;
        if (mscStateStr.equalsIgnoreCase(MobileSyncComponentStates.ENABLED.
                getName())) {
            mscState = MobileSyncComponentStates.ENABLED;
        } else if ((mscStateStr.equalsIgnoreCase(
                MobileSyncComponentStates.SUSPENDED.getName()))
                && (storeBusinessData)) {
            mscState = MobileSyncComponentStates.SUSPENDED;
        } else if (mscStateStr.equalsIgnoreCase(
                MobileSyncComponentStates.DISABLED.getName())) {
            mscState = MobileSyncComponentStates.DISABLED;
        } else {
            throw new MobileServerException(MobileSyncComponentValidation.class,
                    "0701.033", new Object[]
                    {mscStateStr});
        }
        return mscState;
    }

    /**
     * This method to create and validate IS name.
     *
     * @param name
     * @return {@link NSName}
     * @throws MobileServerException
     */
    private static NSName createAndValidateNSName(String name)
            throws MobileServerException {
        // validateName returns an error message or null, and the message becomes the argument of
        // 0701.008. Every namespace check here goes through this method, so each step parses its
        // names again.
        String err = NSName.validateName(name);
        if (err != null) {
            throw new MobileServerException(MobileSyncComponentValidation.class,
                    "0701.008", new Object[]
                    {err});
        }
        return NSName.create(name);
    }
}
