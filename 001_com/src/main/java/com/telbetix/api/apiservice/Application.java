/*
 * Registers the REST resources, exception mappers and filters of the JAX-RS application, whose
 * routes sit below the "api" base path. ActionManagementService's actions route therefore answers
 * at api/services/v1/action-management/actions. getClasses lists classes for the runtime to
 * instantiate, while getSingletons supplies filter instances built here.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.filters.A39Filter;
import com.telbetix.api.apiservice.filters.CorsFilter;
import com.telbetix.api.apiservice.filters.TelbetixApiRestFilter;
import com.telbetix.api.apiservice.httpExceptions.CommunicationExceptionMapper;
import com.telbetix.api.apiservice.httpExceptions.ConflictExceptionMapper;
import com.telbetix.api.apiservice.httpExceptions.NotFoundExceptionMapper;
import com.telbetix.api.apiservice.httpExceptions.NotImplementedExceptionMapper;
import com.telbetix.api.apiservice.httpExceptions.ParsingExceptionMapper;
import com.telbetix.api.apiservice.httpExceptions.RuntimeExceptionMapper;

import java.util.HashSet;
import java.util.Set;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.ApplicationPath;

@ApplicationScoped
@ApplicationPath("api")
public class Application extends javax.ws.rs.core.Application {

    /**
     * A fresh HashSet on each call means repeated calls never share or accumulate state.
     */
    public Set<Class<?>> getClasses() {
        Set<Class<?>> s = new HashSet<>();
        s.add(TelbetixApi.class);
        s.add(EntityManagementService.class);
        s.add(EntityUtilitiesService.class);
        s.add(ActionManagementService.class);
        s.add(OpenAPI.class);
        s.add(CorsFilter.class);
        // The exception mappers turn thrown exceptions into HTTP responses, such as the
        // NotFoundException raised by TelbetixApi.getClass.
        s.add(CommunicationExceptionMapper.class);
        s.add(NotFoundExceptionMapper.class);
        s.add(ParsingExceptionMapper.class);
        s.add(RuntimeExceptionMapper.class);
        s.add(ConflictExceptionMapper.class);
        s.add(NotImplementedExceptionMapper.class);
        return s;
    }
    
    @Override
    public Set<Object> getSingletons() {
        // These filters are passed as ready-made objects rather than classes, so the runtime uses
        // the instances constructed here.
        Set<Object> singletons = new HashSet<Object>();
        singletons.add(new TelbetixApiRestFilter());
        singletons.add(new A39Filter());
        return singletons;
    }
}
