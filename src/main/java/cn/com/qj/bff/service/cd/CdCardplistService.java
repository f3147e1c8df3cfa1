/*
 * Pages card items: the caller's filter map goes to the bus nested under the key map, and the
 * reply is parsed as a SupQueryResult of CdCardplistReDomain.
 */
package cn.com.qj.bff.service.cd;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.send.SupperFacade;
import cn.com.qj.bff.domain.cd.CdCardplistReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class CdCardplistService extends SupperFacade {

    public SupQueryResult<CdCardplistReDomain> queryCardplistPage(Map<String, Object> map) {
        // A null map is still sent, as a null entry.
        return htmlIBaseService.sendReSupQuery(new PostParamMap<String, Object>("cd.cardplist.queryCardplistPage").putParam("map", map), CdCardplistReDomain.class);
    }
}
