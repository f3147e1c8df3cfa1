/*
 * Base for bus-backed services: each subclass gets a logger named after its runtime class, plus
 * the injected bus client.
 */
package cn.com.qj.bff.common.send;

import cn.com.qj.bff.common.log.BffLogger;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 服务门面：经服务总线调用平台服务
 */
public abstract class SupperFacade {
    protected final BffLogger logger = new BffLogger(getClass());
    @Autowired
    protected HtmlIBaseService htmlIBaseService;
}
