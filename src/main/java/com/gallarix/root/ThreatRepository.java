/*
 * Storage contract for BasicThreatModel threats: lookups and deletions by threat type combined
 * with package names, threat ids or a detected-on-server flag, plus insert, update, fetch and
 * removal of single threats by id.
 */
package com.gallarix.root;

import com.gallarix.core.shared.model.BasicThreatModel;

import java.util.Collection;
import java.util.List;

public interface ThreatRepository {

    List<BasicThreatModel> getAllThreats();

    List<BasicThreatModel> getThreatsByTypeAndPackages(String type,
                                                       Collection<String> packageNames);

    /**
     * The boolean narrows the id lookup to threats with the given detected-on-server flag.
     */
    List<BasicThreatModel> getThreatsByTypeAndIds(String type, Collection<String> threatIds, boolean isDetectedOnServer);

    List<BasicThreatModel> getThreatsByTypeAndServerFlag(final String threatType,
                                                         final boolean isDetectedOnServer);

    void clearThreatsByType(String threatType);

    boolean insertThreat(BasicThreatModel basicThreatModel);

    List<BasicThreatModel> getThreatsByType(final String ddaType);

    /**
     * Deletes threats of the given type except those whose keys are listed.
     */
    void deleteThreatsExceptKeys(final String threatType, final List<String> excludeKeys);

    boolean updateThreat(BasicThreatModel basicThreatModel);

    void deleteThreatKeys(String type, List<String> keys);

    /**
     * ThreatRepositoryImpl returns the removed threat's type, or null when no threat had that id.
     */
    String removeThreatById(String threatId);

    BasicThreatModel getThreatById(String threatId);

    void deleteThreatsByIds(List<String> threatIds);
}
