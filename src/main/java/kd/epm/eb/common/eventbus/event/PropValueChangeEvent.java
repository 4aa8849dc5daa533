/*
 * Event carrying the id of the model whose member property values changed.
 */
package kd.epm.eb.common.eventbus.event;

/**
 * 成员属性值变更事件
 */
public class PropValueChangeEvent {

    private final Long modelId;

    public PropValueChangeEvent(Long modelId) {
        this.modelId = modelId;
    }
}
