package jes.subsystem.web;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.PatternMatchUtils;
import org.springframework.web.servlet.mvc.condition.AbstractRequestCondition;
import org.springframework.web.servlet.mvc.condition.NameValueExpression;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Request mapping in which a params value {@code f=*.xxxx} is a wildcard: '*' matches any
 * prefix, e.g. f=BSYS.0403 matches f=*.0403. An exact f value wins over a wildcard, because it
 * stays in the params condition, which Spring compares before the custom condition.
 */
public class JesRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

	@Override
	protected RequestMappingInfo getMappingForMethod(Method method, Class<?> handlerType) {
		RequestMappingInfo info = super.getMappingForMethod(method, handlerType);
		if (info == null) {
			return null;
		}
		String wildcard = null;
		List<String> params = new ArrayList<>();
		for (NameValueExpression<String> expression : info.getParamsCondition().getExpressions()) {
			String value = expression.getValue();
			if ("f".equals(expression.getName()) && !expression.isNegated() && value != null && value.contains("*")) {
				wildcard = value;
			} else {
				params.add(expression.toString());
			}
		}
		if (wildcard == null) {
			return info;
		}
		return info.mutate().params(params.toArray(new String[0]))
				.customCondition(new WildcardFCondition(wildcard)).build();
	}

	/** Matches the request parameter f against a pattern with '*'. */
	static class WildcardFCondition extends AbstractRequestCondition<WildcardFCondition> {

		private final String pattern;

		WildcardFCondition(String pattern) {
			this.pattern = pattern;
		}

		@Override
		protected Collection<?> getContent() {
			return Collections.singleton("f=" + pattern);
		}

		@Override
		protected String getToStringInfix() {
			return " && ";
		}

		@Override
		public WildcardFCondition combine(WildcardFCondition other) {
			return other;
		}

		@Override
		public WildcardFCondition getMatchingCondition(HttpServletRequest request) {
			return PatternMatchUtils.simpleMatch(pattern, request.getParameter("f")) ? this : null;
		}

		/** The longer, more specific pattern first. */
		@Override
		public int compareTo(WildcardFCondition other, HttpServletRequest request) {
			return other.pattern.length() - pattern.length();
		}
	}
}
