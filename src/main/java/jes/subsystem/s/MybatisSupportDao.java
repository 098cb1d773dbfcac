package jes.subsystem.s;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.mapping.ResultMapping;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Static access to the MyBatis configuration, filled when Spring creates this bean at start.
 */
@Component
public class MybatisSupportDao {
	private static SqlSessionFactory sqlSessionFactory;

	@Autowired
	public void setSqlSessionFactory(SqlSessionFactory factory) {
		sqlSessionFactory = factory;
	}

	/**
	 * The property names of a result map in declaration order, as JSON array text
	 * (e.g. ["ssId","questionId"]) that a page script can take as it is.
	 */
	public static String getResultMapProperty(String resultMapId) {
		List<String> properties = new ArrayList<>();
		for (ResultMapping mapping : sqlSessionFactory.getConfiguration().getResultMap(resultMapId).getResultMappings()) {
			properties.add(mapping.getProperty());
		}
		try {
			return new ObjectMapper().writeValueAsString(properties);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
