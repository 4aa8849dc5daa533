/*
 * Finds the members of a dimension on which a user holds a given permission, reading the
 * eb_dimmembperm rows of the model and dimension. Both public overloads lead into one private
 * query. The first uses the request context's current user with a DimMembPermType, the second an
 * explicit user with a DataPermTypeEnum. In both cases the permission type is matched by its enum
 * constant name.
 */
package kd.epm.eb.common.cache;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.enums.DataPermTypeEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.QFBuilder;

/**
 * 维度成员权限
 */
public class DimMembPermHelper {

    /**
     * 当前用户有该权限的成员 id；模型维度未控制成员权限时返回 null
     */
    public static Set<Long> getPermMembIds(String dimNumber, Long modelId, Long bizModelId, DimMembPermType permType,
            boolean isCache) {
        return getPermMembIds(RequestContext.get().getCurrUserId(), dimNumber, modelId, permType.name());
    }

    public static Set<Long> getPermMembIds(Long userId, String dimNumber, Long modelId, Long bizModelId,
            DataPermTypeEnum permType, boolean isCache) {
        return getPermMembIds(userId, dimNumber, modelId, permType.name());
    }

    private static Set<Long> getPermMembIds(Long userId, String dimNumber, Long modelId, String permType) {
        DynamicObject[] perms = BusinessDataServiceHelper.load("eb_dimmembperm", "user,member,permtype",
                new QFBuilder("model", "=", modelId).add("dimension", "=", dimNumber).toArray());
        // No permission rows at all for the model and dimension means member permissions are not
        // controlled, which yields null; rows that exist but do not match give an empty set, which
        // callers must tell apart from null.
        if (perms.length == 0) {
            return null;
        }
        Set<Long> ids = new HashSet<>();
        for (DynamicObject perm : perms) {
            // A row counts only when its user equals the unboxed userId and its permtype equals
            // the constant name passed in.
            if (perm.getLong("user") == userId && permType.equals(perm.getString("permtype"))) {
                ids.add(perm.getLong("member"));
            }
        }
        return ids;
    }
}
