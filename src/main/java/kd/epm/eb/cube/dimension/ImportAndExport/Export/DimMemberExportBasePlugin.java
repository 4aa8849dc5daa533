/*
 * Exports the members of one dimension into an Excel workbook built from an import template, and
 * returns a URL to a temporary file holding it. exportData gets the template workbook and loads
 * the members for the dimension. It keeps only members in the manager permission set and links
 * them into a tree by parent number. It then writes them depth-first into the first sheet. Column
 * positions come from the header map, which getFinalHeaderData rebuilds on each call; subclasses
 * add columns through getAfterHeaderData and fill them in setSelfDataToBook. The ImportEntity and
 * the custom property map are cached in fields after first use.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.business.servicehelper.DimensionPropertyServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.NewEbAppUtil;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.fileImport.FileImportUtils;
import kd.epm.eb.common.utils.fileImport.entity.Header;
import kd.epm.eb.common.utils.fileImport.entity.ImportEntity;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Base exporter; the constructor or setters supply the dimension and model context, and subclasses
 * override the protected hooks for dimension-specific columns and fields.
 */
public class DimMemberExportBasePlugin {
	// 数据标识
	protected String memberKey;
	// 维度ID
	protected long dimensionId;
	// 维度编码
	protected String dimensionNumber;
	// 维度名称
	protected String dimensionName;
	// 应用id
	protected String appid;
	// 模型id
	protected long modelid;

	/**
	 * Filled lazily by getImportEntity and reused afterwards.
	 */
	protected ImportEntity importData;

	/**
	 * Cache filled by getCustomProperties, and only when isBgmd is true.
	 */
	protected Map<String, CustomProperty> customProperties;

	public DimMemberExportBasePlugin(String memberKey, long dimensionId, String dimensionNumber, String dimensionName,
			String appid, long modelid) {
		this.memberKey = memberKey;
		this.dimensionId = dimensionId;
		this.dimensionNumber = dimensionNumber;
		this.dimensionName = dimensionName;
		this.appid = appid;
		this.modelid = modelid;
	}

	/**
	 * Every exception raised here, including the business exceptions thrown below, is caught at
	 * the end and rethrown as a KDBizException.
	 */
	public String exportData() {
		try {

			XSSFWorkbook xssfWorkbook = getXSSFWorkbook();
			if (xssfWorkbook == null) {
				throw new KDBizException(ResManager.loadKDString("下载模板失败，请联系管理员。", "DimMemberExportBasePlugin_0", "epm-eb-cube"));
			}

			DynamicObject[] exportData = getExportData();
			exportData = filterMemberPermission(exportData);
			if (exportData == null || exportData.length == 0) {
				throw new KDBizException(ResManager.loadKDString("没有可导出的数据。", "DimMemberExportBasePlugin_1", "epm-eb-cube"));
			}

			MemberTreeNode root = buildTree(exportData);

			// Only the root's children are passed, so the synthetic root built in buildTree is
			// never written; data starts at zero-based row index 3.
			setDataToBook(root.getChildren(), 3, xssfWorkbook.getSheetAt(0));

			try {
				String name = getImportEntity().getTemplateName();
				return writeFile(xssfWorkbook, name);
			} catch (IOException ex) {
				throw new KDException(ex, BosErrorCode.systemError);
			}
		} catch (Exception e) {
			// When the exception has no message, the stack trace text is used so the user still
			// sees something.
			String tip = StringUtils.isEmpty(e.getMessage()) ? Arrays.toString(e.getStackTrace()) : e.getMessage();
			throw new KDBizException(tip);
		}
	}

	/**
	 * Writes each node and then its children sorted by dseq, returning the next free row. Example
	 * from row 3: A with children A1, A2, then B gives A=3, A1=4, A2=5, B=6, and 7 is returned.
	 * The column map is rebuilt on each recursive call.
	 */
	private int setDataToBook(List<MemberTreeNode> nodes, int rowIndex, XSSFSheet firstSheet) {
		Map<String, Header> finalHeaderData = getFinalHeaderData();
		Map<String, Integer> numberRowHeadMap = new HashMap<>(16);

		for (Entry<String, Header> headerEntry : finalHeaderData.entrySet()) {
			String columnNum = headerEntry.getValue().getColumnNum();
			if (StringUtils.isNotEmpty(columnNum)) {
				// Maps a header's column number to its column index, which is the header map key.
				// For example, a "disable" header stored under key "4" maps to column 4.
				numberRowHeadMap.put(columnNum, Integer.parseInt(headerEntry.getKey()));
			}
		}

		for (MemberTreeNode node : nodes) {
			writeRow(rowIndex, firstSheet, node.getSelf(), numberRowHeadMap);
			rowIndex++;
			rowIndex = setDataToBook(node.sort().getChildren(), rowIndex, firstSheet);
		}
		return rowIndex;
	}

	/**
	 * The first four cells are always number, name, simple name and parent number. The subclass
	 * hook then starts at column 4.
	 */
	protected void writeRow(int rowIndex, XSSFSheet firstSheet, DynamicObject object,
			Map<String, Integer> numberRowHeadMap) {
		XSSFRow row = firstSheet.createRow(rowIndex);

		int cellNum = 0;

		XSSFCell cell0 = row.createCell(cellNum++);
		setCellValue(cell0, object.getString("number"));

		XSSFCell cell1 = row.createCell(cellNum++);
		setCellValue(cell1, object.getString("name"));

		XSSFCell cell2 = row.createCell(cellNum++);
		setCellValue(cell2, object.getString("simplename"));

		XSSFCell cell3 = row.createCell(cellNum++);
		setCellValue(cell3, object.getString("parent.number"));

		setSelfDataToBook(row, cellNum, object, numberRowHeadMap);
		// 启用禁用
		if (Dimension.DISABLE_DIMS.contains(getDimensionNumber())) {
			Integer disableRow = numberRowHeadMap.get("disable");
			if (disableRow != null) {
				// The cell is written only if the header map has a "disable" column, so the lookup
				// and the header from getFinalHeaderData must stay in step.
				XSSFCell cell4 = row.createCell(disableRow);
				setCellValue(cell4, changeDisable(object.getBoolean("disable")));
			}
		}
	}

	/**
	 * false gives the enabled text and true gives the disabled text.
	 */
	protected String changeDisable(Boolean disable) {
		if (!disable) {
			return ResManager.loadKDString("启用", "DimMemberExportBasePlugin_12", "epm-eb-cube");
		}
		return ResManager.loadKDString("禁用", "DimMemberExportBasePlugin_13", "epm-eb-cube");
	}

	/**
	 * 设置各维度个性化属性值
	 * 
	 * @param row
	 *            行
	 * @param cellNum
	 *            当前列
	 * @param object
	 *            对应维度数据
	 * @param numberRowHeadMap
	 *            表头标识与列号的映射
	 */
	protected void setSelfDataToBook(XSSFRow row, int cellNum, DynamicObject object, Map<String, Integer> numberRowHeadMap) {
	}

	/**
	 * 导出自定义属性
	 * 
	 * @param row
	 *            行
	 * @param cellNum
	 *            当前列
	 * @param object
	 *            对应维度数据
	 */
	protected void exportCustomProperty(XSSFRow row, int cellNum, DynamicObject object) {
		// Custom properties are written only for BGMD or new EB models.
		if (!isBgmd() && !isNewBg()) {
			return;
		}
		DynamicObjectCollection propertyentry = object.getDynamicObjectCollection("propertyentry");
		if (propertyentry.size() == 0) {
			return;
		}

		// Maps property number to value number for this member.
		Map<String, String> map = new HashMap<>(propertyentry.size());
		for (DynamicObject ob : propertyentry) {
			DynamicObject propertyvalue = ob.getDynamicObject("propertyvalue");
			// Entries whose value or property is missing are skipped.
			if (propertyvalue != null && propertyvalue.get("property") != null) {
				map.put(propertyvalue.getDynamicObject("property").getString("number"),
						propertyvalue.getString("number"));
			}
		}

		// A member with no usable values gets no custom property cells at all.
		if (map.size() == 0)
			return;

		Map<String, CustomProperty> customProperties = getCustomProperties();
		// One cell per custom property, in the map's iteration order, so columns line up across
		// rows. Example: properties P1, P2, P3 and a member holding only P2 give an empty cell,
		// the P2 value, then an empty cell.
		for (Entry<String, CustomProperty> entry : customProperties.entrySet()) {

			XSSFCell cell = row.createCell(cellNum);

			String number = entry.getKey();
			String value = map.get(number);
			if (value != null) {
				setCellValue(cell, value);
			}

			cellNum++;
		}
	}

	protected DynamicObject[] getExportData() {
		String selectField = getSelectField();
		// Loads with the filters from getQfilters, ordered by level then dseq.
		return BusinessDataServiceHelper.load(memberKey, selectField, getQfilters().toArray(), "level,dseq");
	}

	protected DynamicObject[] filterMemberPermission(DynamicObject[] members) {
		if (members == null || members.length == 0) {
			return members;
		}
		// A null result is treated as no restriction, and all members are returned unchanged.
		Set<Long> _permissions = DimMembPermHelper.getPermMembIds(dimensionNumber, modelid, 0L, DimMembPermType.MANAGER,
				true);
		if (_permissions == null) {
			return members;
		}
		List<DynamicObject> _permMembers = new ArrayList<>(members.length);
		for (DynamicObject _member : members) {
			if (_permissions.contains(_member.getLong("id"))) {
				_permMembers.add(_member);
			}
		}
		members = _permMembers.toArray(new DynamicObject[0]);
		return members;
	}

	protected QFBuilder getQfilters() {
		// Restricts to this dimension and excludes members whose source is PRESET.
		QFBuilder qf = new QFBuilder("dimension", "=", dimensionId);
		qf.add("membersource", "!=", MemberSourceEnum.PRESET.getIndex());
		return qf;
	}

	/**
	 * Subclasses may extend this list, but parent.number, dseq and disable must stay: buildTree,
	 * MemberTreeNode and writeRow read them.
	 */
	protected String getSelectField() {
		// 获取字段
		return "id,number,name,simplename,parent.number,dseq,disable";
	}

	/**
	 * Serializes the workbook to memory and stores it in the temporary file cache as fileName plus
	 * ".xlsx", with 10000 as the timeout argument. Returns the URL that saveAsUrl gives. Both
	 * streams are closed in finally.
	 */
	public static String writeFile(XSSFWorkbook wb, String fileName) throws IOException {
		ByteArrayOutputStream outStream = null;
		ByteArrayInputStream inStream = null;
		try {

			outStream = new ByteArrayOutputStream();
			wb.write(outStream);
			outStream.flush();

			inStream = new ByteArrayInputStream(outStream.toByteArray());

			return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName + ".xlsx", inStream,
					10000);
		} finally {
			if (outStream != null)
				outStream.close();
			if (inStream != null)
				inStream.close();
		}
	}

	protected XSSFWorkbook getXSSFWorkbook() {
		// The template is generated from the cached ImportEntity, so its headers match
		// getFinalHeaderData at the time of first use.
		return FileImportUtils.getInstance(getImportEntity()).createImportTemplate();
	}

	protected void setCellValue(XSSFCell cell, String value) {
		// The cell is forced to string type so codes that look numeric are stored as text.
		cell.setCellType(CellType.STRING);
		cell.setCellValue(value);
	}

	protected String changeAggoprt(String value) {
		// "1" maps to plus, "2" to minus, and any other value, null included, to ignore.
		if ("1".equals(value)) {
			return ResManager.loadKDString("加(+)", "DimMemberExportBasePlugin_2", "epm-eb-cube");
		} else if ("2".equals(value)) {
			return ResManager.loadKDString("减(-)", "DimMemberExportBasePlugin_3", "epm-eb-cube");
		} else {
			return ResManager.loadKDString("忽略(~)", "DimMemberExportBasePlugin_4", "epm-eb-cube");
		}
	}

	public String getMemberKey() {
		return memberKey;
	}

	public void setMemberKey(String memberKey) {
		this.memberKey = memberKey;
	}

	public long getDimensionId() {
		return dimensionId;
	}

	public void setDimensionId(long dimensionId) {
		this.dimensionId = dimensionId;
	}

	public String getDimensionNumber() {
		return dimensionNumber;
	}

	public void setDimensionNumber(String dimensionNumber) {
		this.dimensionNumber = dimensionNumber;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public long getModelid() {
		return modelid;
	}

	public void setModelid(long modelid) {
		this.modelid = modelid;
	}

	public ImportEntity getImportEntity() {
		// Built once and cached. Header changes made by a subclass must already apply when this is
		// first called, because later calls return the same entity.
		if (importData != null) {
			return importData;
		}
		importData = new ImportEntity();
		importData.setSheetHeaderMap(getFinalHeaderData());
		importData.setSheetNotes(ResManager.loadKDString(
				"请将鼠标移到灰色标题行查看字段录入要求。更新不能更新编码、上级编码，不填默认不更新。",
				"DimMemberExportBasePlugin_5", "epm-eb-cube"));
		return importData;
	}

	/**
	 * 获取最终表头
	 * 
	 * @return 表头
	 */
	protected Map<String, Header> getFinalHeaderData() {
		// getHeaderData returns a fresh map each time, so appending here does not pile up entries
		// across calls.
		Map<String, Header> headerData = getHeaderData();
		// 启用禁用
		if (Dimension.DISABLE_DIMS.contains(getDimensionNumber())) {
			// The disable column is keyed by the next index. With the four base headers "0" to
			// "3", it becomes "4".
			headerData.put(String.valueOf(headerData.size()),
					new Header("disable",
							ResManager.loadKDString("启用禁用", "DimMemberExportBasePlugin_14", "epm-eb-formplugin"),
							ResManager.loadKDString("仅供查看，如需修改请使用系统的批量启用禁用功能，导入无效", "DimMemberExportBasePlugin_15", "epm-eb-formplugin")));
		}
		// The subclass hook runs after the disable column is added, so any columns it appends come
		// after that one.
		getAfterHeaderData(headerData);
		return headerData;
	}

	/**
	 * 维度表头
	 * 
	 * @return 表头
	 */
	protected Map<String, Header> getHeaderData() {
		// Keys are column indexes as strings, and LinkedHashMap keeps them in insertion order. The
		// four entries match the four fixed cells in writeRow.
		Map<String, Header> headerMap = new LinkedHashMap<>(16);
		headerMap.put("0",
				new Header(ResManager.loadKDString("*编码", "DimMemberExportBasePlugin_6", "epm-eb-cube"),
						ResManager.loadKDString("必填项", "DimMemberExportBasePlugin_7", "epm-eb-cube")));
		headerMap.put("1",
				new Header(ResManager.loadKDString("*名称", "DimMemberExportBasePlugin_8", "epm-eb-cube"),
						ResManager.loadKDString("必填项", "DimMemberExportBasePlugin_7", "epm-eb-cube")));
		headerMap.put("2", new Header(ResManager.loadKDString("简称", "DimMemberExportBasePlugin_16", "epm-eb-cube"),
				ResManager.loadKDString("非必填项", "DimMemberExportBasePlugin_17", "epm-eb-cube")));
		headerMap.put("3", new Header(ResManager.loadKDString("上级编码", "DimMemberExportBasePlugin_9", "epm-eb-cube"),
				ResManager.loadKDString("非必填项，默认根节点", "DimMemberExportBasePlugin_10", "epm-eb-cube")));
		return headerMap;
	}

	/**
	 * 特殊需求 部分维度特有
	 * 
	 * @param headerData
	 *            表头
	 */
	protected void getAfterHeaderData(Map<String, Header> headerData) {
	}


	/**
	 * 获取自定义属性列表
	 * 
	 * @return 自定义属性列表
	 */
	protected Map<String, CustomProperty> getCustomProperties() {
		// Non-BGMD exports get an empty map that is not cached.
		if (!isBgmd()) {
			return new HashMap<>();
		}

		if (customProperties != null) {
			return customProperties;
		}
		customProperties = DimensionPropertyServiceHelper.getInstance().queryDimCustomProperties(modelid, dimensionId);
		return customProperties;
	}

	protected boolean isBgmd() {
		// True for the BGMD application number or any new EB model, so isNewBg implies isBgmd.
		return ApplicationTypeEnum.BGMD.getAppnum().equals(appid) || NewEbAppUtil.isNewEbModel(modelid);
	}

	protected boolean isNewBg() {
		return NewEbAppUtil.isNewEbModel(modelid);
	}

	

	/**
	 * Links members to parents by number; if two members share a number, the later one replaces
	 * the earlier.
	 */
	private MemberTreeNode buildTree(DynamicObject[] datas) {
		Map<String, MemberTreeNode> map = new LinkedHashMap<>(datas.length);
		for (DynamicObject data : datas) {
			map.put(data.getString("number"), new MemberTreeNode(data));
		}

		// A synthetic root carries the dimension number, so members whose parent number equals it
		// attach to the root. It also replaces any loaded member with that same number.
		MemberTreeNode root = new MemberTreeNode(queryMemberRoot());
		map.put(getDimensionNumber(), root);

		List<MemberTreeNode> noParentMember = new ArrayList<>(map.size());
		for (Entry<String, MemberTreeNode> entry : map.entrySet()) {
			String number = entry.getKey();
			MemberTreeNode node = entry.getValue();

			if (number.equals(getDimensionNumber()))
				continue;

			// A parent may be absent, for example when it was removed by the permission filter or
			// the preset exclusion.
			MemberTreeNode parent = map.get(node.getSelf().getString("parent.number"));
			if (parent == null) {
				noParentMember.add(node);
			} else {
				parent.getChildren().add(node);
			}
		}

		// Only the root's direct children are sorted here. Deeper levels are sorted in
		// setDataToBook.
		root.sort();

		if (noParentMember.size() > 0) {
			// Members without a found parent are appended after the sorted top level, in load
			// order, and written as top-level rows.
			root.getChildren().addAll(noParentMember);
		}

		return root;
	}

	private DynamicObject queryMemberRoot() {
		// A new, unsaved object of the member entity, with only its number set.
		DynamicObject object = BusinessDataServiceHelper.newDynamicObject(getMemberKey());
		object.set("number", getDimensionNumber());
		return object;
	}

	/**
	 * Tree node wrapping one member, with children ordered by dseq.
	 */
	private static class MemberTreeNode implements Comparable<MemberTreeNode> {
		private DynamicObject self;
		private List<MemberTreeNode> children = new ArrayList<>(10);

		private MemberTreeNode(DynamicObject self) {
			this.self = self;
		}

		private List<MemberTreeNode> getChildren() {
			return children;
		}

		private DynamicObject getSelf() {
			return self;
		}

		private MemberTreeNode sort() {
			Collections.sort(children);
			return this;
		}

		@Override
		public int compareTo(MemberTreeNode o) {
			// Ascending by dseq; for example, 3 against 5 gives -2, so 3 comes first.
			return self.getInt("dseq") - o.getSelf().getInt("dseq");
		}
	}
}
