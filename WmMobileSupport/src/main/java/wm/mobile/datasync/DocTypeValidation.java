package wm.mobile.datasync;

import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.services.ValidationServiceImpl;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import wm.mobile.datasync.exceptions.MobileServerException;

/**
 * Validates the data rows of incoming mobile requests against a document type.
 */
public class DocTypeValidation {

	private final static String ENVELOPE = "mEnvelope";
	private final static String DATAROW = "mDataRow";

	// ---------- for validation
	public static final String OBJECT = "object";
	public static final String CONFORMS_TO = "conformsTo";
	public static final String ISVALID = "isValid";

	/**
	 * This function assembles the documents and validate the documents.
	 * 
	 * @param docType
	 *            : the document type.
	 * @param pipeline
	 *            : pipeline with Mobile data model record set
	 * @throws ServiceException
	 */
	public static void validateIncomingRequest(NSName docType, IData[] pipeline)
			throws ServiceException {
		boolean result = false;
		IData valPipeline = null;
		// Rows are checked in order and the first invalid row throws, so later rows are never
		// validated. An empty array returns without error.
		for (IData udata : pipeline) {
			IDataCursor cur = udata.getCursor();
			// If a row has no mDataRow, null is passed on as the object to validate.
			Object dataRow = IDataUtil.get(cur, DocTypeValidation.DATAROW);
			cur.destroy();
			valPipeline = createIDataforValidation(dataRow, docType);
			try {
				// Any failure inside the validator is wrapped in a ServiceException. That is a
				// different error from the MobileServerException thrown below for a row that does
				// not conform.
				valPipeline = ValidationServiceImpl.validateObject(valPipeline);
			} catch (Exception e) { 
				throw new ServiceException(e);
			}
			IDataCursor valCur = valPipeline.getCursor();
			result = IDataUtil.getBoolean(valCur, ISVALID);
			valCur.destroy();
			// The error names only the document type, not which row failed.
			if (result == false) {
				throw new MobileServerException(DocTypeValidation.class, "0701.012",
						new Object[] { docType.getFullName() });
			}
		}
	}

	/**
	 * This function creates the Idata for validation - {object, conformsTo}
	 * 
	 * @param dataRow
	 *            - Mobile data model
	 * @param docType
	 *            - document type.
	 * @return - IData with (object,conformsTo)
	 */
	private static IData createIDataforValidation(Object dataRow, NSName docType) {
		IData valPipeline = IDataFactory.create();
		IDataCursor cur = valPipeline.getCursor();
		cur.insertAfter(DocTypeValidation.OBJECT, dataRow);
		cur.insertAfter(DocTypeValidation.CONFORMS_TO, docType);
		cur.destroy();
		return valPipeline;
	}

}
