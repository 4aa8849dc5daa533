/*
 * Validates and saves dimension members added or changed through an API, mainly entity members
 * with their property values and name history, plus the internal-company members mirrored from
 * them. Each public API method checks parameters and permissions, then runs its work in a new
 * transaction that is rolled back and rethrown as a KDBizException on any failure. Additions run
 * in a fixed order: handleLevel first fills each member's sequence, level and long number from its
 * parent; records are then built and saved, former leaf parents are flipped to non-leaf, the
 * dimension cache is checked, and the new members are pushed to the OLAP cubes. The class keeps no
 * member state beyond a lazily created shared instance.
 */
package kd.epm.eb.cube.api.basedata.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.DataPermTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.eventbus.EventBusUtil;
import kd.epm.eb.common.eventbus.event.PropValueChangeEvent;
import kd.epm.eb.common.shrek.controller.EbShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.shrek.service.ShrekConfigServiceHelper;
import kd.epm.eb.common.utils.CalendarHelper;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.NumberCheckUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.cube.api.basedata.entity.Property;
import kd.epm.eb.cube.api.basedata.entity.PropertyValue;
import kd.epm.eb.cube.api.basedata.entity.member.Entity;
import kd.epm.eb.cube.api.basedata.entity.member.InternalCompany;
import kd.epm.eb.model.utils.EntityVersioningUtil;

public class MemberServiceHelper {

	private static final Log log = LogFactory.getLog(MemberServiceHelper.class);
	
	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * reference to an instance that is not fully constructed.
	 */
	private volatile static MemberServiceHelper instance = null;
	
	/**
	 * The first null check avoids locking once the instance exists; the second, inside the lock,
	 * stops two threads that both saw null from each creating an instance.
	 */
	public static MemberServiceHelper getInstance() {
		if (instance == null) {
			synchronized (MemberServiceHelper.class) {
				if (instance == null) {
					instance = new MemberServiceHelper();
				}
			}
		}
		return instance;
	}
	
	
	
	  /**
     * 通过api新增实体成员
     */
    public List<Entity> addEntityMembersApi(String modelNumber, boolean isBgmd, List<Entity> members){
    	
    	// Runs before the transaction opens, so a validation error throws without any rollback; it
    	// also replaces a blank parent number with the dimension number, which handleLevel and
    	// initCommonProperty rely on to find the parent.
    	this.addVerify(modelNumber, isBgmd, "Entity", members);
    	
        // requiresNew gives the batch its own transaction, separate from any caller's: either
        // every member and its mirrored internal-company member is saved, or the rollback discards
        // them all.
        try (TXHandle tx = TX.requiresNew("api.addEntityMembersApi")) {
        	try {
        		Long modelId = BaseDataCommonServiceHelper.getModelId(modelNumber, isBgmd);
        		this.addEntityMembers(modelId, "Entity", members);
        	} catch (Exception e) {
        		tx.markRollback();
        		log.error(e);
        		throw new KDBizException(e.getMessage());
        	}
        }
        // Returns the caller's own list, which addEntityMembers has filled with generated ids,
        // sequence numbers, levels, long numbers and matched property ids.
        return members;
    }
    
    
    /**
     * api  更新实体成员
     */
    public Entity updateEntityMemberApi(String modelNumber, boolean isbgmd, Entity member) {
    	
    	try (TXHandle tx = TX.requiresNew("api.updateEntityMemberApi")) {
    		try {
    			// Unlike the add path, validation happens inside the transaction; it checks
    			// parameters, the "update" function permission and that the Entity dimension
    			// exists.
    			this.verify(modelNumber, "Entity", "update", isbgmd);
    			
    			Long modelId = BaseDataCommonServiceHelper.getModelId(modelNumber, isbgmd);
    			// Rejects a null member, a blank number, a name over 255 characters, a number not
    			// in the model cache, the dimension root or a preset member, and a member the user
    			// may not edit.
    			this.updateVerify(member, modelId, "Entity");
    			
    			IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
    			Dimension dimension = helper.getDimension("Entity");
    			Long dimId = dimension.getId();
    			
    			QFBuilder qf = new QFBuilder("model", "=", modelId);
    			qf.add("dimension", "=", dimId);
    			qf.add("number", "=", member.getNumber());
    			// Looked up by model, dimension and number; updateVerify has already confirmed
    			// through the model cache that this number exists, which is what the code relies
    			// on for the record to be found.
    			DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache("epm_entitymembertree", qf.toArray());
    			// Rebuilds property entries only when property values were passed, and appends a
    			// name-history row only when the name actually changes.
    			updateEntity(modelId, member, dimId, object);
    			// 描述
    			if (StringUtils.isNotEmpty(member.getDescription()))
    				object.set("description", member.getDescription());
    			// 更新
    			object.set("modifytime", TimeServiceHelper.now());
    			// The description is changed only when a non-empty one is passed, so an update
    			// cannot clear it.
    			object.set("modifier", RequestContext.get().getCurrUserId());
    			// Saved before checkDimension so that the cache check sees the stored change.
    			SaveServiceHelper.save(new DynamicObject[] { object });
    			// 更新缓存后要清理缓存
    			CubeUtils.get().checkDimension(modelId, dimId);
    		} catch (Exception e) {
    			tx.markRollback();
    			log.error(e);
    			throw new KDBizException(e.getMessage());
    		}
		}
		return member;
	}
    
    

    /**
     * 添加实体成员
     *
     * @param modelId       模型id
     * @param dimNumber     维度编码
     * @param members       成员信息
     */
    public DynamicObject[] addEntityMembers(Long modelId,String dimNumber, List<Entity> members) {
    	
        // Must run before the records are built, because it writes the dseq, level and longnumber
        // that initCommonProperty copies; it returns the ids of parents that were leaves until
        // now.
        List<Long> pid = handleLevel(modelId, dimNumber, members);

        Long dimid = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber).getId();

        List<DynamicObject> objects = new ArrayList<>(members.size());
        for (Entity member : members) {
            // Each call generates a new global id and writes it back into the member.
            DynamicObject dy = createEntityDyna(member, modelId, dimid);
            objects.add(dy);
        }

        DynamicObject[] obs = objects.toArray(new DynamicObject[0]);
        // All records are saved in one call, then the former leaf parents are updated.
        SaveServiceHelper.save(obs);
        // 更新原为最下级的上级成员的isleaf为0
        updateParent("epm_entitymembertree", pid);
        // 更新缓存后要清理缓存
    	CubeUtils.get().checkDimension(modelId, dimid);
        // Pushes the saved records into every dataset of the model that uses this dimension.
        syncOlapData(objects, modelId, dimid);
        
        // ic 实体
    	List<InternalCompany> icEntitys = new ArrayList<>(objects.size());
    	// One internal-company member is built for each saved entity record that is flagged as an
    	// outer or inner organisation.
    	InternalCompany ic = null;
    	for (DynamicObject ob : objects) {
    		ic = new InternalCompany();
    		ic.setNumber(ob.getString("number"));
    		ic.setName(ob.getString("name"));
    		// The outer-organisation flag is checked first, so a record with both flags gets
    		// ICOEntity as its parent.
    		if(ob.getBoolean("isouterorg")) {
				ic.setParentNumber("ICOEntity");
			}
			else if(ob.getBoolean("isinnerorg")) {
				ic.setParentNumber("ICEntity");
			}
			else // 非ic实体，不添加 ic
				continue;
			icEntitys.add(ic);
		}
		// Skipped when no record is flagged; otherwise the internal-company members are saved in
		// the same transaction as the entities.
		if(icEntitys.size() > 0)
			addInternalCompanyMembers(modelId, "InternalCompany", icEntitys);

        return obs;
    }


    /**
     * 添加内部公司成员
     *
     * @param modelId       模型id
     * @param dimNumber     维度编码
     * @param members       成员信息
     */
    public DynamicObject[] addInternalCompanyMembers(Long modelId, String dimNumber, List<InternalCompany> members) {
        // For the InternalCompany dimension handleLevel resets every parent number to ICOEntity,
        // so the ICEntity parent chosen in addEntityMembers is replaced here before the records
        // are built.
        List<Long> pid = handleLevel(modelId, dimNumber, members);

        Long dimid = ModelCacheContext.getOrCreate(modelId).getDimension(dimNumber).getId();

        List<DynamicObject> objects = new ArrayList<>(members.size());
        for (InternalCompany m : members) {
            DynamicObject dy = createIcEntityDyna(m, modelId, dimid);
            objects.add(dy);
        }

        DynamicObject[] obs = objects.toArray(new DynamicObject[0]);
        SaveServiceHelper.save(obs);
        // 更新原为最下级的上级成员的isleaf为0
        updateParent("epm_icmembertree", pid);
        // 更新缓存后要清理缓存
    	CubeUtils.get().checkDimension(modelId, dimid);
        syncOlapData(objects, modelId, dimid);

        return obs;
    }
    

    /**
     * Loads the model and dimension from cache, finds the datasets of the model that use the
     * dimension, converts the records to cube members (with Account handling when the dimension is
     * Account) and adds them using the model's default cube configuration.
     */
    protected void syncOlapData(List<DynamicObject> obs, Long modelId, Long dimensionId) {
        final DynamicObject modelObj = BusinessDataServiceHelper.loadSingleFromCache(modelId, "epm_model");
        final DynamicObject dimObj = BusinessDataServiceHelper.loadSingleFromCache(dimensionId, "epm_dimension");
        String dimNumber = dimObj.getString("number");
        List<Dataset> datasets = DatasetServiceHelper.getDatasets(modelObj, dimNumber);
        boolean isAccount = "Account".equals(dimNumber);
        ShrekOlapServiceHelper.addCubeMembers(Model.of(modelObj), datasets,  dimNumber, Member.of(obs, isAccount), ShrekConfigServiceHelper.getDefaultConfig(modelObj));
    }
    
    /**
     * Only the isleaf field is loaded for the collected parent ids; each is set to '0' and saved
     * again, because these parents now have children.
     */
    private void updateParent(String memberKey, List<Long> pid) {
		DynamicObject[] parents = BusinessDataServiceHelper.load(memberKey, "isleaf", new QFilter("id", "in", pid).toArray());
		if (parents != null) {
			for (DynamicObject dy : parents) {
				dy.set("isleaf", '0');
			}
			SaveServiceHelper.save(parents);
		}
    }
    

    /**
     * Groups members by parent number and numbers each group after the parent's existing children,
     * in list order. Example: parent P at level 2 with long number "E!P" whose last sorted child
     * has seq 4; new members A and B get desq 5 and 6, level 3 and long numbers "E!P!A" and
     * "E!P!B". A leaf parent starts at 1 and its id is returned.
     */
    private List<Long> handleLevel(Long modelId, String dimNumber, List<? extends kd.epm.eb.cube.api.basedata.entity.Member> members) {
        List<Long> pid = new ArrayList<>(members.size());

        // Metric and Currency members are always placed directly under the dimension root,
        // whatever parent was passed.
        if ("Metric".equals(dimNumber) || "Currency".equals(dimNumber)) {
            members.forEach(m -> m.setParentNumber(dimNumber));
        } else if ("InternalCompany".equals(dimNumber)) {
            // 内部公司统一挂在 ICOEntity 下
            members.forEach(m -> m.setParentNumber("ICOEntity"));
        }

        // 根据父节点分组
        IModelCacheHelper helper = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = helper.getDimension(dimNumber);
        Map<String, List<kd.epm.eb.cube.api.basedata.entity.Member>> groupByPnum = members.stream().collect(Collectors.groupingBy(kd.epm.eb.cube.api.basedata.entity.Member::getParentNumber));

        for (Map.Entry<String, List<kd.epm.eb.cube.api.basedata.entity.Member>> entry : groupByPnum.entrySet()) {
            String pnum = entry.getKey();
            // The parent must be in the cached dimension; for additions through
            // addEntityMembersApi, addVerify has already rejected unknown parents.
            Member pMember = dimension.getMember(pnum);
            // 最大序号
            int dseq = 1;
            // 父节点为叶子时，记录下来以便更新其isleaf
            if (pMember.isLeaf()) {
                pid.add(pMember.getId());
            } else {
                List<Member> children = pMember.getChildrenBySort();
                // 父下最大序号
                dseq = children.get(children.size() - 1).getSeq() + 1;
            }
            // 更新子节点level longNumber
            List<kd.epm.eb.cube.api.basedata.entity.Member> values = entry.getValue();
            int level = pMember.getLevel()+1;
            String longnumber = pMember.getLongNumber();

            for (kd.epm.eb.cube.api.basedata.entity.Member value : values) {
                value.setDesq(dseq);
                dseq = dseq + 1;

                value.setLevel(level);
                value.setLongnumber(longnumber + "!" + value.getNumber());
            }
        }
        return pid;
    }

    public DynamicObject createEntityDyna(Entity member, Long modelId, Long dimensionId) {
        DynamicObject dyna = BusinessDataServiceHelper.newDynamicObject("epm_entitymembertree");

        initCommonProperty(dyna, member, modelId, dimensionId);

        // New entity records are never flagged as inner or outer organisations here.
        dyna.set("isinnerorg", '0');
        dyna.set("isouterorg", '0');
        // 货币码
        Long cid = ModelCacheContext.getOrCreate(modelId).getDimension("Currency").getMember("CNY").getId();
        dyna.set("currency", cid);
        
        // 属性
        initProperty(dyna, modelId, dimensionId, member.getPropertyValues());
        // 历史名称
        DynamicObjectCollection namechangerds = dyna.getDynamicObjectCollection("namechangerds");
        DynamicObject newNameRd = namechangerds.addNew();
        // The first name-history row takes effect from the model's begin date, so the initial name
        // covers the model's whole timeline.
        newNameRd.set("nameeffdate", EntityVersioningUtil.getModelBeginDate(modelId));
        newNameRd.set("namemodifier", RequestContext.get().getCurrUserId());
        newNameRd.set("namemodifytime", TimeServiceHelper.now());
        newNameRd.set("namerds", member.getName());

        return dyna;
    }

    
	/**
	 * Applies an update's property values and name change to the loaded record without saving it;
	 * the caller saves.
	 */
	private void updateEntity(Long modelId, Entity member, Long dimId, DynamicObject object) {
		// 属性：传了属性值时，清空单据体后按新的属性值重新生成
		List<PropertyValue> propertyValues = member.getPropertyValues();
		
		DynamicObjectCollection propertyentry = object.getDynamicObjectCollection("propertyentry");
		// A null list leaves the stored property entries alone; any non-null list, even an empty
		// one, clears them and rebuilds them from the passed values.
		if (propertyValues != null) {
			propertyentry.clear();
			initProperty(object, modelId, dimId, propertyValues);
		}
		
		// 名称
		String name = member.getName();
		// An empty name or one equal to the stored name changes neither the history nor the
		// internal-company member.
		if (StringUtils.isNotEmpty(name) && !object.getString("name").equals(name)) {
			// 更新历史名称
			DynamicObjectCollection namechangerds = object.getDynamicObjectCollection("namechangerds");
			int seq = 1; //排序号
			Date now = TimeServiceHelper.now();
			Date endTime = TimeServiceHelper.now();
			CalendarHelper calendar = new CalendarHelper();
			if (namechangerds.size() > 0) {
				// 获取最后一个版本
				DynamicObject row = namechangerds.get(namechangerds.size() - 1); // 单据体是先写的,可以用这种方法取最后一行
				row.set("namemodifier", RequestContext.get().getCurrUserId());
				row.set("namemodifytime", now);
				Date nameeffdate = row.getDate("nameeffdate");
				// When computeToDate from the current row's effective date to now is not positive,
				// the row expires the day after its effective date; otherwise it expires now.
				if (calendar.computeToDate(nameeffdate, now) <= 0)
					endTime = calendar.getDayNext(nameeffdate);
				row.set("nameexpdate", endTime);
				// The new row's seq follows the current row's seq, or is 1 when there is no
				// history.
				seq = row.getInt("seq") + 1;
			}
			// 新开始日期 小于结束时当前时间截，则改以结束时间为主
			Date startDate;
			// When computeToDate from now to the expiry date is zero or more, the new name starts
			// the day after that expiry, so the two rows do not overlap; otherwise it starts now.
			if (calendar.computeToDate(now, endTime) >= 0) 
				startDate = calendar.getDayNext(endTime);
			else 
				startDate = now;
			DynamicObject row = namechangerds.addNew();
			row.set("nameeffdate",  startDate);
			row.set("namemodifier", RequestContext.get().getCurrUserId());
			row.set("namemodifytime", now);
			row.set("namerds", name);
			row.set("seq", seq);
		
			object.set("name", name);
			
			// 更新名称也同步到 ic 实体中
			QFBuilder qf = new QFBuilder("model", "=", modelId);
			qf.add("number", "=", member.getNumber());
			// Matched by model and number only, loading just number and name, so the mirrored
			// internal-company member keeps the entity's name.
			DynamicObject ic = BusinessDataServiceHelper.loadSingle("epm_icmembertree", "number,name", qf.toArray());
			if (ic != null) {
				ic.set("name", member.getName());
				SaveServiceHelper.save(new DynamicObject[] { ic });
			}
		}
	}

    /**
     * Internal-company records carry only the fields shared by all members, with no currency,
     * property values or name history.
     */
    public DynamicObject createIcEntityDyna(InternalCompany member, Long modelId, Long dimensionId) {
        DynamicObject dyna = BusinessDataServiceHelper.newDynamicObject("epm_icmembertree");
        initCommonProperty(dyna, member, modelId, dimensionId);
        return dyna;
    }

    private void initCommonProperty(DynamicObject dyna, kd.epm.eb.cube.api.basedata.entity.Member member, Long modelId, Long dimensionId) {
        // masterid is set to this same generated id further down, and the id is finally written
        // back into the member.
        dyna.set("id", DBServiceHelper.genGlobalLongId());
        // 创建状态
        dyna.set("status", "C");
        dyna.set("enable", "1");
        // The parent number must resolve to a member of this dimension in the model cache.
        Long pid = ModelCacheContext.getOrCreate(modelId).getDimension(dimensionId).getMember(member.getParentNumber()).getId();
        dyna.set("parent", pid);

        Date now = TimeServiceHelper.now();
        dyna.set("createtime", now);
        dyna.set("modifytime", now);
        Long currUserId = RequestContext.get().getCurrUserId();
        dyna.set("creator", currUserId);
        dyna.set("modifier", currUserId);
        dyna.set("model", modelId);
        dyna.set("dimension", dimensionId);
        dyna.set("number", member.getNumber());
        dyna.set("name", member.getName());
        dyna.set("description",member.getDescription());
        dyna.set("membersource", MemberSourceEnum.API_ADD.getIndex());

        // 是否叶子 初始化都是叶子节点
        dyna.set("isleaf", '1');
        // 保存方式
        dyna.set("storagetype", "2");
        dyna.set("masterid",dyna.getLong("id"));
        // 汇总方式
        dyna.set("aggoprt", '1');

        dyna.set("dseq",member.getDesq());
        dyna.set("level",member.getLevel());
        dyna.set("longnumber",member.getLongnumber());
        
        // Writing the id back lets API callers see the identifier of each created member.
        member.setId(dyna.getLong("id"));
    }
    
    
    /**
     * Adds one property entry for each passed value whose property number is known for the
     * dimension and whose value number matches exactly one cached value of that property. Values
     * with an empty number, no property, an unknown property or zero or several matches are
     * skipped silently. The property and value objects receive their ids.
     */
    private void initProperty(DynamicObject dyna, Long modelId, Long dimensionId, List<PropertyValue> propertyValues){
        if (propertyValues != null){
        	MemberPropCache propCache = MemberPropCacheService.getOrCreate(modelId);
        	// 属性编码 -》 属性id
        	Map<String, Long> propertyMap = propCache.getPropertiesByDim(dimensionId).stream()
        			.collect(Collectors.toMap(CustomProperty::getNumber, CustomProperty::getId));
            // 应该以属性值编码为主
            List<CustomPropertyValue> pvlist = propCache.getPropertyValuesByDim(dimensionId);
            DynamicObjectCollection propertyentry = dyna.getDynamicObjectCollection("propertyentry");

            DynamicObject object = null;
            List<Long> propertyIds = new ArrayList<>(10);

            for (PropertyValue pv : propertyValues) {
            	Property prop = pv.getProperty();
				if (StringUtils.isEmpty(pv.getNumber()) || prop == null)
					continue;
            	if (!propertyMap.containsKey(prop.getNumber())) 
            		continue;

            	Long pid = propertyMap.get(prop.getNumber());
            	prop.setId(pid);
            	// 属性id相同，且值编码相同 返回一个
            	List<CustomPropertyValue> matchedValues = pvlist.stream().filter(p -> p.getProp().getId().equals(pid) && p.getNumber().equals(pv.getNumber())).collect(Collectors.toList());
                if(matchedValues.size() != 1)
                    continue;

                propertyIds.add(pid);
                // 存一个新
                object = propertyentry.addNew();
                //这个id集合是属性值实体的id属性
                Long id = matchedValues.get(0).getId();
                object.set("propertyvalue", id);
                pv.setId(id); // pv 设置id即是 属性值id
            }

            // The version update and the change event run whenever a non-null list is passed, even
            // if no entry was added.
            MemberPropCacheService.updateVersion(modelId, propertyIds);
            // 发布事件
            EventBusUtil.asyncPost(new PropValueChangeEvent(modelId));
        }
    }
    
    
    /**
     * Checks, in order: parameters and the "add" function permission, dimension existence,
     * non-empty input, then per-member rules, duplicates within the batch, parent existence, add
     * permission on each parent, and finally that no leaf parent already holds cube data.
     */
    private void addVerify(String modelNumber, boolean isBgmd, String dimNumber, List<? extends kd.epm.eb.cube.api.basedata.entity.Member> members) {
    	BaseDataCommonServiceHelper.CommonParamVerify(modelNumber, isBgmd);
    	Long modelId = BaseDataCommonServiceHelper.getModelId(modelNumber, isBgmd);
    	IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
    	Model modelobj = modelCache.getModelobj();
    	// The permission key depends on the model type; for Account on a model not built by EB the
    	// dataset list permission is checked instead.
    	String memberKey = modelobj.isModelByEB() ? "eb_dimensionmanagerlist" : "epm_dimensionmanager";
    	if ("Account".equals(dimNumber) && !modelobj.isModelByEB()) {
			memberKey = "eb_datasetlist";
    	}
    	// 判断当前用户是否有增加权限
    	BaseDataCommonServiceHelper.checkFunctionPermmission(modelId, memberKey, "add");
    	
    	Dimension dimension = modelCache.getDimension(dimNumber);
    	if (dimension == null) 
			throw new KDBizException(ResManager.loadKDString("维度编码不存在。", "MemberServiceHelper_0", "epm-eb-cube", new Object[0])); // 维度编码不存在。
    	if (members == null || members.size() == 0) 
			throw new KDBizException(ResManager.loadKDString("成员不能为空。", "MemberServiceHelper_1", "epm-eb-cube", new Object[0])); // 成员不能为空。
    	// 预算期间不走校验
    	if ("BudgetPeriod".equals(dimNumber)) // 预算期间
    		return;
    	
    	// Names may be 255 characters for Entity and 50 for other dimensions; numbers are limited
    	// to 50 everywhere.
    	int len = 50;
    	if ("Entity".equals(dimNumber)) // 实体
    		len = 255;
    	
    	// 存在成员编码为空。 存在成员名称为空。 存在编码和上级编码相同。
    	for(kd.epm.eb.cube.api.basedata.entity.Member member : members) {
    		if(StringUtils.isEmpty(member.getNumber()))
    			throw new KDBizException(ResManager.loadKDString("存在成员编码为空。", "MemberServiceHelper_2", "epm-eb-cube", new Object[0]));
    		// 已经存在成员
    		if(dimension.getMember(member.getNumber()) != null)
    			throw new KDBizException(ResManager.loadResFormat("系统中已经存在成员%1", "MemberServiceHelper_3", "epm-eb-cube", member.getNumber()));
    		if (member.getNumber().length() > 50)
    			throw new KDBizException(ResManager.loadResFormat("编码长度超长，不能大于50。%1", "MemberServiceHelper_9", "epm-eb-cube", member.getNumber())); // 编码长度超长，不能大于50。%1
    		if(StringUtils.isEmpty(member.getName()))
    			throw new KDBizException(ResManager.loadKDString("存在成员名称为空。", "MemberServiceHelper_4", "epm-eb-cube", new Object[0]));
    		// 名称长度判断
    		if (member.getName().length() > len)
    			throw new KDBizException(ResManager.loadResFormat("名称长度超长，不能大于%1。%2", "MemberServiceHelper_13", "epm-eb-cube", len, member.getName()));
    		if (member.getDescription() != null && member.getDescription().length() > 255)
    			throw new KDBizException(ResManager.loadResFormat("描述长度超长，不能大于255。%1", "MemberServiceHelper_14", "epm-eb-cube", member.getName()));
    		if(StringUtils.isEmpty(member.getParentNumber()))
    			member.setParentNumber(dimNumber);   // 上级编码为空 -》 设为维度编码
    		
    		if(member.getParentNumber().equals(member.getNumber())) // 自己不能当自己上级
    			throw new KDBizException(ResManager.loadResFormat("存在编码和上级编码相同。%1", "MemberServiceHelper_5", "epm-eb-cube", member.getNumber()));
    		// 成员编码检测
    		String tips = NumberCheckUtils.checkNumberRule(member.getNumber());
            if (StringUtils.isNotEmpty(tips))
                throw new KDBizException(tips); 
            // 排除特殊的编码，这些编码是组织编码关键字
			if ("Entity".equals(dimNumber) &&member.getNumber().endsWith("offsetentry"))
				throw new KDBizException(ResManager.loadResFormat("offsetentry 为组织编码关键字，不能使用。%1","MemberServiceHelper_12", "epm-eb-cube", member.getNumber()));
    	}
    	// 检测重复编码
    	Set<String> numbers = members.stream().map(kd.epm.eb.cube.api.basedata.entity.Member::getNumber).collect(Collectors.toSet());
    	// Fewer distinct numbers than members means at least one number repeats within the batch.
    	if(numbers.size() < members.size())
    		throw new KDBizException(ResManager.loadKDString("传入的成员存在编码重复。", "MemberServiceHelper_17", "epm-eb-cube", new Object[0])); // "传入的成员存在编码重复。"
    	
    	// 上级成员是否存在当前模型维度，根据父成员分组
        Map<String, List<kd.epm.eb.cube.api.basedata.entity.Member>> groupByPnum = members.stream().collect(Collectors.groupingBy(kd.epm.eb.cube.api.basedata.entity.Member::getParentNumber));
    	for(String pnum : groupByPnum.keySet())
    		if(dimension.getMember(pnum) == null)
    			throw new KDBizException(ResManager.loadResFormat("上级%1在系统中不存在。%2", "MemberServiceHelper_6", "epm-eb-cube", pnum, pnum));
    	
    	// 判断上级成员是否有新增权限
    	Set<Long> permMemberIds = DimMembPermHelper.getPermMembIds(RequestContext.get().getCurrUserId(),
    			dimNumber, modelId, 0L, DataPermTypeEnum.NEW, true);
		// 根据上级查询父成员有没有权限
		if (permMemberIds != null) {
			Set<String> parentKeys = new HashSet<>(groupByPnum.keySet());
			if (permMemberIds.size() > 0) { 
				Set<String> hasPermKey = dimension.getMemberByIds(permMemberIds).stream().map(BaseCache::getNumber).collect(Collectors.toSet());
				parentKeys.removeAll(hasPermKey);
			}
			if (parentKeys.size() > 0) {
				//若有则报错：“没有以下上级的新增权限(%1)”
				throw new KDBizException(ResManager.loadResFormat("没有以下上级的新增权限(%1)", "MemberServiceHelper_8", "epm-eb-cube", StringUtils.join(parentKeys, ",")));
			}
		}
    	
    	// 上级在系统中为叶子时，才需要判断上级下是否有数据
		//收集父成员编码，判断父成员下是否存在数据
    	Set<String> parentNumbers = new HashSet<>(members.size());
    	for(kd.epm.eb.cube.api.basedata.entity.Member member : members) {
    		// The parent is looked up in the Entity dimension whatever dimension is being added
    		// to; only parents that are still leaves are checked for data.
    		Member parentMember = modelCache.getMember(SysDimensionEnum.Entity.getNumber(), member.getParentNumber());
    		if (parentMember != null && parentMember.isLeaf())
    			// 汇总为最下级，存放
    			parentNumbers.add(member.getParentNumber());
    	}
    	
    	if (parentNumbers.size() > 0) {	
    		Set<String> existData  = new HashSet<>();
    		// Budget-model calls search the datasets that use the dimension; other calls use the
    		// EB cube lookup; any parent reported as holding data blocks the whole batch.
    		if (isBgmd) {
    			List<Long> datasetIds = DatasetServiceHelper.queryDatasetIds(modelId, dimension.getId());
    			if (!datasetIds.isEmpty() ) {
    				DynamicObjectCollection datasets = DatasetServiceHelper.loadDatasets(datasetIds.toArray(new Long[0]));
    				existData = ShrekOlapServiceHelper.getExistDataMember(modelobj, Dataset.of(datasets), dimension.getNumber(), parentNumbers);
    			} 
    		} else {
    			existData = EbShrekOlapServiceHelper.getExistDataMember(modelobj, dimension.getNumber(), parentNumbers);
    		}
    		if (!existData.isEmpty())
            	throw new KDBizException( ResManager.loadResFormat("新增成员的父成员(%1)存在数据，不能新增下级成员。", "MemberServiceHelper_18", "epm-eb-cube", StringUtils.join(existData, ','))); 
    	}
    }
    
	
    /**
     * Shared by update paths: checks parameters and the named function permission, using the same
     * key choice as addVerify, then confirms the dimension exists.
     */
    private void verify(String modelNumber, String dimNumber, String function, boolean isbgmd) {
		// 判断当前操作用户是否有编辑成员功能权限
		BaseDataCommonServiceHelper.CommonParamVerify(modelNumber, isbgmd);
		if(StringUtils.isEmpty(dimNumber)) 
			throw new KDBizException("dimNumber is null.");
		Long modelId = BaseDataCommonServiceHelper.getModelId(modelNumber, isbgmd);
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		Model modelobj = modelCache.getModelobj();
		String memberKey = modelobj.isModelByEB() ? "eb_dimensionmanagerlist" : "epm_dimensionmanager";
		if ("Account".equals(dimNumber) && !modelobj.isModelByEB()) {
			memberKey = "eb_datasetlist";
		}
		BaseDataCommonServiceHelper.checkFunctionPermmission(modelId, memberKey, function);
		
		Dimension dimension = modelCache.getDimension(dimNumber);
		if (dimension == null) 
			throw new KDBizException(ResManager.loadResFormat("%1维度编码不存在。", "MemberServiceHelper_19", "epm-eb-cube", dimNumber)); // 维度编码不存在。
	}
    
    
    /**
     * A null name passes, since updates may leave the name unchanged.
     */
    private void updateVerify(kd.epm.eb.cube.api.basedata.entity.Member member, Long modelid,  String dimNumber) {
    	if (member == null)
    		throw new KDBizException("Member is null.");
    	if (StringUtils.isEmpty(member.getNumber()))
    		throw new KDBizException("Member.number is null.");
    	
    	int len = 50;
    	if ("Entity".equals(dimNumber)) // 实体
    		len = 255;
    	if (member.getName() != null && member.getName().length() > len)
			throw new KDBizException(ResManager.loadResFormat("名称长度超长，不能大于%1。%2", "MemberServiceHelper_13", "epm-eb-cube", len, member.getName()));
    	
    	// 已经存在成员
		Member existing = ModelCacheContext.getOrCreate(modelid).getMember(dimNumber, member.getNumber());
		if(existing == null)
    		throw new KDBizException(String.format("Member.number( %s ) doesn't exist.", member.getNumber()));
    	
    	// 不能修改维度根成员和预置成员
		if(dimNumber.equals(member.getNumber()) || existing.isPreset())
			throw new KDBizException(ResManager.loadResFormat("不能通过api修改预置成员。%1", "MemberServiceHelper_15", "epm-eb-cube", member.getNumber()));
		
		// 是否有编辑成员权限
		Set<Long> permMembIds = DimMembPermHelper.getPermMembIds(RequestContext.get().getCurrUserId(),
				dimNumber, modelid, 0L, DataPermTypeEnum.EDIT, true);
		// As in addVerify, a null permission set means no restriction on editing.
		if (permMembIds != null && !permMembIds.contains(existing.getId()))
			throw new KDBizException(ResManager.loadResFormat("没有当前成员的修改权限。%1", "MemberServiceHelper_16", "epm-eb-cube", existing.getNumber()));
	}

}
