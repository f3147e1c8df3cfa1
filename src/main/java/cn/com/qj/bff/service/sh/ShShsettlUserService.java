/*
 * Pages settlement users: the filter map is nested under map, and the reply is parsed into a
 * SupQueryResult whose elements are ShShsettlUserReDomain.
 */
package cn.com.qj.bff.service.sh;

import cn.com.qj.bff.common.send.PostParamMap;
import cn.com.qj.bff.common.send.SupperFacade;
import cn.com.qj.bff.domain.sh.ShShsettlUserReDomain;

import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class ShShsettlUserService extends SupperFacade {

    public SupQueryResult<ShShsettlUserReDomain> queryShsettlUserPage(Map<String, Object> map) {
        // Non-200 replies and I/O errors surface as IllegalStateException from the bus client.
        return htmlIBaseService.sendReSupQuery(new PostParamMap<String, Object>("sh.shsettlUser.queryShsettlUserPage").putParam("map", map), ShShsettlUserReDomain.class);
    }
}
