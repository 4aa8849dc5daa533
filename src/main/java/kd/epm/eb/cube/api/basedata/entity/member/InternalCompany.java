package kd.epm.eb.cube.api.basedata.entity.member;

import kd.epm.eb.cube.api.basedata.entity.Member;

/**
 * api 往来组织成员
 */
public class InternalCompany extends Member {
}
