package com.gallarix.core.model;

/**
 * The detections configuration (SdkConfig's detections_android value, read with Gson). A part
 * missing from the JSON stays null; every flag missing from it stays false.
 */
public class Detections {

    private DetectionsAndroid detectionsAndroid;

    public Detections() {
    }

    public DetectionsAndroid getDetectionsAndroid() {
        return detectionsAndroid;
    }

    public static class DetectionsAndroid {

        private Root root;

        public DetectionsAndroid() {
        }

        public Root getRoot() {
            return root;
        }

        /**
         * Which root checks RootDetector runs.
         */
        public static class Root {

            private boolean enabled;
            private boolean suFileFound;
            private boolean dmVerityChange;
            private boolean partitionRWPermission;
            private boolean unixSocketOpened;
            private boolean systemProperty;
            private boolean mountChange;
            private boolean magiskHide;

            public Root() {
            }

            public boolean isEnabled() {
                return enabled;
            }

            public boolean getSuFileFound() {
                return suFileFound;
            }

            public boolean getDmVerityChange() {
                return dmVerityChange;
            }

            public boolean getPartitionRWPermission() {
                return partitionRWPermission;
            }

            public boolean getUnixSocketOpened() {
                return unixSocketOpened;
            }

            public boolean getSystemProperty() {
                return systemProperty;
            }

            public boolean getMountChange() {
                return mountChange;
            }

            public boolean shouldDetectMagiskHide() {
                return magiskHide;
            }

            @Override
            public String toString() {
                return "Root{enabled=" + enabled + ", suFileFound=" + suFileFound + ", dmVerityChange="
                        + dmVerityChange + ", partitionRWPermission=" + partitionRWPermission
                        + ", unixSocketOpened=" + unixSocketOpened + ", systemProperty=" + systemProperty
                        + ", mountChange=" + mountChange + ", magiskHide=" + magiskHide + '}';
            }
        }
    }
}
